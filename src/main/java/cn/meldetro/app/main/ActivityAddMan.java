/*
 * Offers four ways to add contacts: the camera, picking a gallery image, editing a blank new card,
 * and importing contacts, each started for a result. The camera and album screens return a PIC_NUM
 * count. When that count is positive, the activity leaves through goBackButtonClick, which passes
 * pic_num back with RESULT_CANCELED. After the request-code handling, a result code of 1 or
 * MISUCCESS from any child also finishes this screen.
 */
package cn.meldetro.app.main;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import cn.meldetro.app.MCBaseActivity;
import cn.meldetro.app.camera.ActivityCamera;
import cn.meldetro.app.camera.AlbumPhotoActivity;
import cn.meldetro.app.carddetail.ActivityCardEdit;
import cn.meldetro.app.managemultypeople.ActivityImportContacts;
import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.ctrl.models.ModCard;
import cn.meldetro.module.widget.CommonTopView;

import java.util.UUID;

public class ActivityAddMan extends MCBaseActivity implements View.OnClickListener {

	CommonTopView mTopView;
	RelativeLayout takePicture;
	RelativeLayout takeStroge;
	RelativeLayout editCard;
	RelativeLayout importContacts;

	public final int REQUEST_CODE_PICK_IMAGE = 500;
    private String picturePath;
	public static final int MISUCCESS = 1001;
	public Bitmap albumPhotoBitMap;

	/**
	 * Last picture count returned by the camera or album screen; it is sent back to the caller
	 * whenever the screen leaves through goBackButtonClick.
	 */
	private int pic_num = 0;
	public static final int REQUEST_ADD_MAN = 17;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addman);
	}

	@Override
	public void initData() {

	}

	@Override
	public void initViews() {
		initTopView();
		takePicture = (RelativeLayout)findViewById(R.id.take_picture);
		takeStroge = (RelativeLayout)findViewById(R.id.take_storage);
		editCard = (RelativeLayout)findViewById(R.id.edit_card);
		importContacts = (RelativeLayout)findViewById(R.id.import_contacts);

		takePicture.setOnClickListener(this);
		takeStroge.setOnClickListener(this);
		editCard.setOnClickListener(this);
		importContacts.setOnClickListener(this);
	}

	private void initTopView() {
		mTopView = (CommonTopView) findViewById(R.id.topview);
		mTopView.setTitle("添加人脉");
		mTopView.setGoBackVisible(true);
		mTopView.setGoBackClick(true);
	}
	@Override
	protected void goBackButtonClick(){
		Intent intentBack = new Intent();
		intentBack.putExtra("PIC_NUM",pic_num);
		setResult(RESULT_CANCELED,intentBack);
		super.goBackButtonClick();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.take_picture:
				Intent it = new Intent(this,ActivityCamera.class);
				it.putExtra("CameraType", 0);
				it.putExtra("IntentType", 1);
				startActivityForResult(it,10);
				break;
			case R.id.take_storage:
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setData(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				intent.setType("image/*");
				startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
				break;
			case R.id.edit_card:
				ModCard inputCard = new ModCard();
				// The new card gets a random uppercase UUID as cid and the network time as
				// createtime, and it goes to the editor with micreate set to true.
				inputCard.cid = UUID.randomUUID().toString().toUpperCase();
				inputCard.audit = 1;
				inputCard.fields = "100";
				inputCard.cardtype = 500;
				inputCard.createtime = mcApp.netTime.getNetTime();
				Intent intentEdit = new Intent(this,ActivityCardEdit.class);
				Bundle bundle = new Bundle();
				bundle.putBoolean("micreate", true);
				bundle.putSerializable("CARD", inputCard);
				intentEdit.putExtras(bundle);
				// Request codes 666 and 1 have no case in the request switch of onActivityResult;
				// only the result-code switch reacts to them.
				startActivityForResult(intentEdit,666);

				break;
			case R.id.import_contacts:
				Intent intentImport = new Intent(this,ActivityImportContacts.class);
				startActivityForResult(intentImport, 1);
				break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			
			case 10:
				if(data != null){
					// Without data, the previous count is kept.
					pic_num = data.getIntExtra("PIC_NUM", 0);
				}
				if(pic_num > 0){
					goBackButtonClick();
				}
				break;
			case REQUEST_CODE_PICK_IMAGE:
				if (data != null) {
					// Cleared first so that a path from an earlier pick is not reused.
					picturePath = "";
					Uri selectedImage = data.getData();
					if (selectedImage != null) {
						try{
							String[] filePathColumns = { MediaStore.Images.Media.DATA };
							// The DATA column maps the content URI to a file path. If the cursor
							// or the column value is null, the URI's own path is used instead, and
							// any exception leaves an empty string.
							Cursor c = getContentResolver().query(selectedImage, filePathColumns, null, null, null);
							if (c != null) {
								try {
									c.moveToFirst();  
									int columnIndex = c.getColumnIndex(filePathColumns[0]);
									picturePath = c.getString(columnIndex);
								} finally {
									c.close();
								}
								if (picturePath == null) {
									picturePath = selectedImage.getPath();
								}
							} else {
								picturePath = selectedImage.getPath();
							}
						}catch(Exception ex) {
							picturePath = "";
						}

						if (picturePath != null) {
							Intent intent = new Intent(ActivityAddMan.this,AlbumPhotoActivity.class);
			 				intent.putExtra("picturePath", picturePath);
			 				startActivityForResult(intent, 501);
						}
					}
				}
				break;
			case 501:
				if(data != null){
					pic_num = data.getIntExtra("PIC_NUM", 0);
				}
				if(pic_num > 0){
					goBackButtonClick();
				}
				break;
		}
		
		// Runs for every request code after the switch above, so an importer returning 1, for
		// example, closes this screen too.
		switch (resultCode) {
			case 1:
				finish();
				break;
			case MISUCCESS:
				finish();
				break;
		}
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {               
		boolean flag = false;
		// Back is always routed to goBackButtonClick so the picture count reaches the caller; this
		// path returns false and never calls super.onKeyDown.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBackButtonClick();  
        }else{
        	flag = super.onKeyDown(keyCode, event);
        }                                              
        return flag;
    }
	
}
