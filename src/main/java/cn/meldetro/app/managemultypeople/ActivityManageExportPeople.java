/*
 * Offers two export choices, each opening ActivityVerify with the slip switch's current state and
 * an operation type, then closes itself when that screen returns RESULT_OK.
 */
package cn.meldetro.app.managemultypeople;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cn.meldetro.app.MCBaseActivity;
import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.module.widget.CommonTopView;

public class ActivityManageExportPeople extends MCBaseActivity implements View.OnClickListener, SlipButton.OnChangedListener {

    /**
     * Both buttons use this one request code, so onActivityResult cannot tell which export was
     * chosen.
     */
    public static final int REQUEST_IMPORT_PEOPLE = 33;
    //通过Intent跳转（让ActivityVerify activity知道是从哪触发的跳转）
    public static final String OPERATION_TYPE = "operation_type";
    public static final int GROUP_EMAIL = 1;//组群发邮件
    public static final int SAVE_TO_CONTACT_BOOK = 2;//保存到联系人
    private CommonTopView commonTopView;
    /**
     * Last value reported by the SlipButton, false until it first changes; sent as the
     * "checkState" extra.
     */
    private boolean checkState = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_people);
    }

    @Override
    public void initViews() {
        Button contact = (Button) findViewById(R.id.contact);
        Button excel = (Button) findViewById(R.id.excel);
        SlipButton slipbtn = (SlipButton) findViewById(R.id.slip_btn);
        slipbtn.SetOnChangedListener(this);
        contact.setOnClickListener(this);
        excel.setOnClickListener(this);
        initTopView();
    }

    @Override
    public void initData() {

    }

    public void initTopView() {
        commonTopView = (CommonTopView) findViewById(R.id.manage_people_title_tv);
        commonTopView.setTitle("导出所有名片");
        commonTopView.setGoBackVisible(true);
        commonTopView.setGoBackClick(true);
    }

    @Override
    public void OnChanged(View id, boolean CheckState) {
        checkState = CheckState;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.contact:
                // The contact button asks ActivityVerify to save to the contact book.
                Intent verifyIntent = new Intent(this, ActivityVerify.class);
                verifyIntent.putExtra("checkState", checkState);
                verifyIntent.putExtra(OPERATION_TYPE, SAVE_TO_CONTACT_BOOK);
                startActivityForResult(verifyIntent, REQUEST_IMPORT_PEOPLE);
                break;
            case R.id.excel:
                // The excel button sends the group email type.
                Intent excelVerifyIntent = new Intent(this, ActivityVerify.class);
                excelVerifyIntent.putExtra("checkState", checkState);
                excelVerifyIntent.putExtra(OPERATION_TYPE, GROUP_EMAIL);
                startActivityForResult(excelVerifyIntent, REQUEST_IMPORT_PEOPLE);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_IMPORT_PEOPLE:
                // Any other result, such as backing out of ActivityVerify, leaves this screen
                // open.
                if (resultCode == RESULT_OK)
                    finish();
                break;
            default:
                break;
        }
    }

}
