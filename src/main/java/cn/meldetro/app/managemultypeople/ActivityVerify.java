/*
 * Puts card export behind the user's password: the typed text is MD5-encoded and compared with
 * mcApp.user.user_password, and only a match opens ActivityExportCard. The checkState, CIDS and
 * operation_type extras this screen received are copied onto that intent, and its result comes
 * back here under REQUEST_VERIFY. Setting up the views also resets the app's selected tag and
 * refreshes uidata. Both the forgot-password button and the top bar's right button open
 * ActivityResendPwd.
 */
package cn.meldetro.app.managemultypeople;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.meldetro.app.MCBaseActivity;
import cn.meldetro.app.activity.ActivityResendPwd;
import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.ctrl.http.MD5;
import cn.meldetro.ctrl.models.ModTag;
import cn.meldetro.module.widget.CommonTopView;

public class ActivityVerify extends MCBaseActivity implements View.OnClickListener {

    /**
     * Request code for the export screen; onActivityResult only reacts to this code.
     */
    public static final int REQUEST_VERIFY = 34;
    EditText pwdtext;
    private CommonTopView commonTopView;
    private TextView forgetPwd_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_verify);

    }

    @Override
    public void initViews() {
        pwdtext = (EditText) findViewById(R.id.pwd_text);
        Button verifybtn = (Button) findViewById(R.id.verify_btn);
        verifybtn.setOnClickListener(this);
        pwdtext.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Clears the hint while the field has focus and restores the password hint when
                // focus leaves.
                if(hasFocus) pwdtext.setHint("");
                else pwdtext.setHint(R.string.activity_login_password);
            }
        });
        // Selects the tag stored under this id and refreshes uidata each time the views are set
        // up, before any password is checked.
        ModTag tag = mcApp.localDB.uiFindTagById(" all ");
        mcApp.uidata.setSelectedTag(tag);
        mcApp.uidata.updateData();

        initTopView();

    }
    public void initTopView()
    {
        commonTopView= (CommonTopView) findViewById(R.id.activity_verify_title);
        commonTopView.setTitle(R.string.verify_account);
        commonTopView.setGoBackVisible(true);
        commonTopView.setGoBackClick(true);
        commonTopView.setForgetPsdTitle(R.string.forget_password);

        commonTopView.getForgetPsdButton().setOnClickListener(this);

        commonTopView.setRightButtonClick(true);

    }
    @Override
    protected void rightBtnClick() {
       showActivity(ActivityResendPwd.class);
    }

    @Override
    public void initData() {

    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.verify_btn:
                String pwd_md5= MD5.encode(pwdtext.getText().toString());
                // The stored password must be in the same MD5 form that MD5.encode gives, or every
                // attempt fails; an empty entry is hashed and compared like any other.
                if (pwd_md5.equals(mcApp.user.user_password)) {

                    Intent importIntent = null;
                    importIntent = new Intent(this, ActivityExportCard.class);
                    //复选框的勾选状态
                    importIntent.putExtra("checkState", this.getIntent().getBooleanExtra("checkState",false));
                    Bundle savebundle =new Bundle();
                    // CIDS goes inside a Bundle merged into the intent; if the caller sent none,
                    // the array is null.
                    savebundle.putStringArray("CIDS",this.getIntent().getStringArrayExtra("CIDS"));
                    importIntent.putExtras(savebundle);
                    // Same key as ActivityManageMultyPeople.OPERATION_TYPE, with the same 0
                    // fallback.
                    importIntent.putExtra("operation_type", this.getIntent().getIntExtra("operation_type",0));

                    startActivityForResult(importIntent, REQUEST_VERIFY);
                }else {
                    Toast.makeText(this,"密码验证失败!",Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.rightForgetPsdButton:
                showActivity(ActivityResendPwd.class);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode){
            case REQUEST_VERIFY:
                // Only RESULT_OK is passed on to this screen's caller, and any other result leaves
                // the default; either way this screen finishes, so the user is not returned to the
                // password prompt.
                if(resultCode == RESULT_OK)
                    setResult(RESULT_OK);
                finish();
                break;
        }
    }
}
