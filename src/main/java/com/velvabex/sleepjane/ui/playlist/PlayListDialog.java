/*
 * Shows an AlertDialog with a name field for creating a playlist. On done, a trimmed, non-empty
 * name that LocalTrackMgr.findTrack does not know is added. When addTrack returns true, a ModelTag
 * is posted so subscribers reload, and PlayListTrackActivity opens with the new id. A name that
 * already exists shows a toast. An empty name or a false addTrack does nothing more than close the
 * dialog.
 */
package com.velvabex.sleepjane.ui.playlist;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.sum.xlog.core.f;
import com.velvabex.sleepjane.R;
import com.velvabex.sleepjane.api.LocalTrackMgr;
import com.velvabex.sleepjane.data.PlayList;
import com.velvabex.sleepjane.model.ModelTag;
import com.velvabex.sleepjane.ui.activity.home.PlayListTrackActivity;

public class PlayListDialog {
    private static final String TAG = PlayListDialog.class.getSimpleName();

    /**
     * 创建播放列表
     * @param context
     */
    public static void showCreatePlayListDialog(final Context context) {
        f.b(TAG, "=== 显示添加播放列表  弹窗 ===");
        // Inflated with no parent because setView places it later; it is final so doneListener can
        // find the EditText when done is tapped.
        final View view = LayoutInflater.from(context).inflate(R.layout.create_play_list_dialog, null);

        String title = context.getString(R.string.create_paly_list);
        String done = context.getString(R.string.done);
        String cancel = context.getString(R.string.cancel);

        DialogInterface.OnClickListener doneListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                EditText editText = (EditText) view.findViewById(R.id.create_playlist_name_et);
                // Trimming makes "  Mix " become "Mix" and turns a spaces-only name into an empty
                // string, which is then ignored.
                String input = editText.getText().toString().trim();
                if (!TextUtils.isEmpty(input)) {
                    if (LocalTrackMgr.getInstance().findTrack(input) == null) {
                        // 如果播放列表不存在, 则添加
                        if (LocalTrackMgr.getInstance().addTrack(input)) {
                            // 刷新播放列表
                            org.greenrobot.eventbus.EventBus.getDefault().post(new ModelTag());
                            // The playlist is looked up again after adding to get its _id; "" + id
                            // passes it as a string, so id 5 becomes "5".
                            PlayList list = LocalTrackMgr.getInstance().findTrack(input);
                            context.startActivity(new Intent(context, PlayListTrackActivity.class).putExtra
                                    ("play_track", "" + list.get_id()));
                        }
                    } else {
                        Toast.makeText(context, "播放列表名称已存在", Toast.LENGTH_SHORT).show();
                    }

                }
            }
        };
        // Empty on purpose: the button only dismisses the dialog, as AlertDialog does for any
        // button.
        DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        };
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle(title);
        dialog.setView(view);
        dialog.setPositiveButton(done, doneListener);
        dialog.setNegativeButton(cancel, cancelListener);
        dialog.create().show();
    }
}
