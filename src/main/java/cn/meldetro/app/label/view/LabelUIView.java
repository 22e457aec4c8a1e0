/*
 * Callbacks LabelManageActivity implements to render the tag list and show notice or confirm
 * dialogs.
 */
package cn.meldetro.app.label.view;

import cn.meldetro.app.label.model.LabelModel;

import java.util.ArrayList;

public interface LabelUIView {
    void showTags(ArrayList<LabelModel> list,boolean isInit);
    void showDialog(int sure,int cancel,String title);
    void showDialog(String content);
}
