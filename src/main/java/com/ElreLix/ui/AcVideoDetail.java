/*
 * Plays one mp4 from a fixed directory, shows its file name and modification time, and lets the
 * user delete it and move on to the next one. InitView reads the "index" extra, loads the file
 * list and binds the views. onCreate calls SetInfo only when that list was loaded. Delete removes
 * the file and its list entry, then CheckEmpty either hides the controls or lets playback continue
 * on the new current entry. The back button and the back key both reopen AcMediaList with isImage
 * set to false.
 */
package com.ElreLix.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.JalviVo.ui.R;
import com.ElreLix.tool.LocalFile;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AcVideoDetail extends Activity {
    private VideoView vvRecord;
    private Button btnBack,btnDelete;
    private TextView tvInfo;
    private RelativeLayout rlInfo,rlRecord;
    
    /**
     * Paths of the mp4 files found in the directory. This is null when reading fails, and then no
     * views are bound and SetInfo is never called.
     */
    private List<String> files;
    /**
     * Position in files of the video on screen. It starts from the "index" extra and is changed
     * only by Delete.
     */
    private int index;  
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_video_detail);
        InitView();
        if (files!=null)
            SetInfo(index);    
    }
    

    
    public void InitView()
    {
        Intent intent=getIntent();
        // Falls back to the first file when the caller passed no index.
        index=intent.getIntExtra("index", 0);      
        files=LocalFile.GetMatchExtFiles("/sdcard/DvrPad/video_record/", "mp4");
        // On null, none of the view fields are assigned, which is why onCreate checks files before
        // calling SetInfo.
        if (files==null)
            Toast.makeText(AcVideoDetail.this, "读取SD卡内容失败", Toast.LENGTH_SHORT).show();
        else
        {
            MediaController mediaController = new MediaController(this);
            vvRecord=(VideoView) findViewById(R.id.vvRecord);
            vvRecord.setMediaController(mediaController);
            // The index taken from the intent is used unchecked, so the caller must pass a
            // position within the list.
            vvRecord.setVideoPath(files.get(index));
            vvRecord.requestFocus();
            vvRecord.start();
            // A down event relies on VideoView's own handling to bring up the media controls;
            // VideoView reads the event's action, so it can't be null.
            vvRecord.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
            
            tvInfo=(TextView) findViewById(R.id.tvInfo);
            btnBack=(Button) findViewById(R.id.btnBack);
            btnBack.setOnClickListener(new OnClick());
            btnDelete=(Button) findViewById(R.id.btnDelete);
            btnDelete.setOnClickListener(new OnClick());
            rlInfo=(RelativeLayout) findViewById(R.id.rlInfo);
            rlRecord=(RelativeLayout) findViewById(R.id.rlRecord);

        }

    }
    
    public void SetInfo(int i)
    {
        File f=new File(files.get(i));
        Date d=new Date(f.lastModified());
        Calendar calendar=Calendar.getInstance();
        calendar.setTime(d);
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so January reads 0 and is shown as 1.
        int month = 1+calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);    
        // Fields are not zero-padded: 5 March 2021 at 09:07:03 becomes "2021-3-5 9:7:3".
        String dateStr=""+year+"-"+month+"-"+day+" "+hour+":"+minute+":"+second;
        String infoStr="";
        infoStr+=getString(R.string.file_name)+":"+f.getName()+"\n";
        // The second line shows the modification time, labelled with the dirctory string resource.
        infoStr+=getString(R.string.dirctory)+":"+dateStr+"\n";
        tvInfo.setText(infoStr);
    }
    
    
    public void Delete()
    {
        // The list entry stays when the file can't be deleted.
        File f=new File(files.get(index));    
        // File.delete reports failure by returning false rather than throwing, so the toast is the
        // only signal.
        if (!f.delete())
        {
            Toast.makeText(AcVideoDetail.this, R.string.delete_fail, Toast.LENGTH_SHORT).show();
            return;
        }
        files.remove(index);
       if ( !CheckEmpty())
       {       
           // After the removal, index already points at the entry that followed the deleted one;
           // past the end it starts again at 0. Deleting entry 1 of [a,b,c] leaves [a,c] and
           // shows c.
           if (index>=files.size())
               index=0;
           // Playback and the info text are both refreshed from the same index, so the video and
           // its description stay in step.
           vvRecord.setVideoPath(files.get(index));
           vvRecord.start();
           vvRecord.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
           SetInfo(index);     
       }

    }
    /**
     * Returns true when no files remain. In that case it hides the delete button and both panels,
     * so nothing else on screen refers to an entry. The back button stays visible.
     */
    public boolean CheckEmpty()
    {
        boolean stateEmpty=false;
        if (files.size() == 0) {
            Toast.makeText(AcVideoDetail.this, R.string.none_files, Toast.LENGTH_SHORT).show();
            btnDelete.setVisibility(View.INVISIBLE);
            rlRecord.setVisibility(View.INVISIBLE);
            rlInfo.setVisibility(View.INVISIBLE);
            stateEmpty=true;

        }
        
        return stateEmpty;
    }

    
    @Override
    public boolean onKeyDown(int keyCode,KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // Both back paths open the list in video mode and finish this activity.
            Intent intent=new Intent(this,AcMediaList.class).putExtra("isImage", false);
            startActivity(intent);
            finish();
            
        }
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * A single listener class serves both buttons and dispatches on the clicked view's id.
     */
    public class OnClick implements View.OnClickListener
    {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.btnBack:
            {
                Intent intent=new Intent(AcVideoDetail.this,AcMediaList.class).putExtra("isImage", false);
                startActivity(intent);
                finish();
            }
                
                break;

            case R.id.btnDelete:
                Delete();
                break;
            }
                
        }
        
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }
    
    /**
     * Both lifecycle overrides only call through to Activity and add no playback handling.
     */
    @Override
    protected void onPause() {
        super.onPause();
    }

}
