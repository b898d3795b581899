/*
 * Binds rows of a transfer cursor to list items, showing an icon and title plus either a progress
 * bar or a completion time and size, depending on the row's type and status. The delete and reload
 * icons carry the row id as their tag. The adapter itself is their click listener and passes that
 * id to TransferDao to remove or retry the transfer. Only type 1 and type 2 rows get icons and
 * progress; other types only have the title set and the reload icon shown.
 */
package com.velvovik.library.download;

import android.content.Context;
import android.database.Cursor;
import android.text.format.Formatter;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.velvovik.library.R;
import com.velvovik.library.util.AppUtils;
import com.velvovik.library.util.Logger2;
import com.velvovik.library.net.TransferDao;

public class DownloadListAdapter extends ResourceCursorAdapter implements View.OnClickListener{

    /**
     * Kept for file size formatting and for the TransferDao calls in onClick.
     */
    private Context context;

    public DownloadListAdapter(Context context, int layout, Cursor c) {
        super(context, layout, c);
        this.context = context;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ImageView deleteIcon = (ImageView) view.findViewById(R.id.download_delete);
        ImageView reloadIcon = (ImageView) view.findViewById(R.id.download_reload);

        deleteIcon.setClickable(false);
        reloadIcon.setClickable(false);

        reloadIcon.setOnClickListener(this);
        deleteIcon.setOnClickListener(this);

        // The id is boxed to a Long, which onClick casts back; both icons carry the same id.
        deleteIcon.setTag(cursor.getLong(0));
        reloadIcon.setTag(cursor.getLong(0));

        // The indices follow netinfo's column order (3 lastmodify, 5 status, 6 title, 8 current, 9
        // total, 13 type), so the cursor must keep that order.
        int type = cursor.getInt(13);
        int status = cursor.getInt(5);
        String title = cursor.getString(6);
        long total = cursor.getLong(9);
        long current = cursor.getLong(8);
        // Integer division by 1000 before AppUtils.formatTime; for example, 12345678 becomes
        // 12345.
        long lastModify = cursor.getLong(3) / 1000;

        ImageView iconImageView = (ImageView) view.findViewById(R.id.download_icon);
        FrameLayout progressLayout = (FrameLayout) view.findViewById(R.id.download_progress_layout);
        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.download_progress);
        TextView progressText = (TextView) view.findViewById(R.id.progress_text);
        TextView completeDate = (TextView) view.findViewById(R.id.complete_date);

        Logger2.e(this.getClass().getSimpleName(),""
                + " id:" + cursor.getLong(0)
                + "type:" + type + " status:" + status);

        // Views are recycled, so visibility is reset on every bind before the type cases hide it
        // again.
        reloadIcon.setVisibility(View.VISIBLE);

        // status 4: finished, status 5: failed
        switch (type) {
            // Type 1 never shows reload. Status 4 or 5 swaps the progress area for a line with the
            // time and total size.
            case 1:
                reloadIcon.setVisibility(View.INVISIBLE);
                if (status == 4 ||
                        status == 5) {
                    if (status == 5) {
                        iconImageView.setImageResource(R.drawable.ic_fail);
                    } else {
                        iconImageView.setImageResource(R.drawable.ic_finish);
                    }
                    progressLayout.setVisibility(View.GONE);
                    completeDate.setVisibility(View.VISIBLE);
                    completeDate.setText(AppUtils.formatTime(lastModify) + " | " + AppUtils.formatFileSize(this.context, total));
                } else {
                    iconImageView.setImageResource(R.drawable.ic_download);
                }

                break;
            // Type 2 hides reload only when finished, so a failed type 2 item keeps it for a
            // retry.
            case 2:
                if (status == 4 ||
                        status == 5) {
                    if (status == 5) {
                        iconImageView.setImageResource(R.drawable.ic_fail);
                    } else {
                        iconImageView.setImageResource(R.drawable.ic_finish);
                        reloadIcon.setVisibility(View.INVISIBLE);
                    }

                    progressLayout.setVisibility(View.GONE);
                    completeDate.setVisibility(View.VISIBLE);
                    completeDate.setText(AppUtils.formatTime(lastModify) + " | " + AppUtils.formatFileSize(this.context, total));
                } else {
                    iconImageView.setImageResource(R.drawable.ic_back);
                }
                break;

        }

        // Rows still in progress, meaning any status other than 4 and 5, show the progress area
        // again, undoing what a recycled finished row may have hidden.
        if (1 == type || 2 == type) {
            if (status != 4 &&
                    status != 5) {
                progressLayout.setVisibility(View.VISIBLE);
                completeDate.setVisibility(View.GONE);

                // type 2 in status 2 is still being compressed
                if (status == 2
                        && 2 == type) {
                    // While compressing there is no percentage to show, so the bar runs
                    // indeterminate with a fixed message.
                    progressBar.setIndeterminate(true);
                    progressText.setText(R.string.tip_is_compressing);
                } else {
                    StringBuilder percentTextString = new StringBuilder();

                    // The multiplication is done on longs; for example, current 250 and total 1000
                    // give 25. With a total of 0 or less the bar is indeterminate and the text is
                    // empty, which also avoids dividing by zero.
                    if (total > 0) {
                        int percent = (int) ((current * 100) / total);

                        percentTextString.append(percent);
                        percentTextString.append("%  ");
                        percentTextString.append(Formatter.formatFileSize(this.context, current));
                        percentTextString.append("/");
                        percentTextString.append(Formatter.formatFileSize(this.context, total));
                        percentTextString.append(" ");

                        progressBar.setIndeterminate(false);
                        progressBar.setProgress(percent);
                    } else {
                        progressBar.setIndeterminate(true);
                    }
                    progressText.setText(percentTextString.toString());
                }
            }
        }

        TextView titleTextView = (TextView) view.findViewById(R.id.download_title);
        titleTextView.setText(title);
    }


    @Override
    public void onClick(View view) {

        // A view without a tag is ignored; otherwise the view id decides whether the row is
        // removed or retried.
        Object tag = view.getTag();
        if(tag == null)
            return;
        long id = (Long)tag;
        int viewId = view.getId();
        if (viewId == R.id.download_delete) {
            TransferDao.removeTransfer(context, id);
        } else if (viewId == R.id.download_reload) {
            TransferDao.retryTransfer(context, id);
        }
    }
}
