/*
 * One tile of a video grid: a bordered RelativeLayout holding the video image, a status text at
 * the bottom and a recording marker at the top right, together with the PlayerCore and connection
 * details for one channel. SetStreamParserType has to run before Prepare or Play, since it is
 * where the player is created. Prepare stores the address and credentials and resets the reconnect
 * count; Play(int) remembers the channel, which Play() and Reconnect reuse. Position and size are
 * kept in the layout params' margins and read back from them rather than from the measured view.
 */
package com.ElreLix.ui;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.JalviVo.ui.R;
import com.Player.Core.PlayerCore;

public class VideoCanvas {
	private RelativeLayout rlBackground;
	public ImageView imgVideo;
	public TextView tvState;
	public TextView tvisRecordingStatus;//表示当前是否正处于录像中
	private Context context;
	public PlayerCore player;
	public int Channel;
	public String Address;
	public int Port;
	public String Name;
	public String UserName;
	public String Password;
	public int MediaStreamType;
	public int StreamParserType;
	public int tag;
	
	private int width,height;
	/**
	 * Channel last passed to Play(int); while it is -1, Play() only logs. The public Channel field
	 * is separate and is not used for playback.
	 */
	private int channel=-1;
	public boolean hasPrepare = false;
	private int ReconnectCount = 0;
	/**
	 * This class only counts reconnects; comparing the count with this limit is left to callers.
	 */
	public static final int MAX_RECONNECT_COUNT = 5;
	private boolean isFullScreen = false;
	private boolean isAutoPlay = false;
	public VideoCanvas(int w,int h,Context c)
	{
		width = w;
		height = h;
		context = c;
		rlBackground = new RelativeLayout(c);
		RelativeLayout.LayoutParams lp= new RelativeLayout.LayoutParams(w,h);
		// Right and bottom margins are kept at minus twice the size, e.g. width 300 gives -600;
		// setPosition and setSize keep this up.
		lp.rightMargin = w *(-2);
		lp.bottomMargin = h *(-2);
		rlBackground.setLayoutParams(lp );
		rlBackground.setBackgroundResource(R.drawable.color_gray);
		// The 1-pixel padding lets the background show as a border round the image; setFullScreen
		// and setHightLight change it.
		rlBackground.setPadding(1, 1, 1, 1);
		
		imgVideo = new ImageView(c);
		imgVideo.setScaleType(ImageView.ScaleType.FIT_XY);
		imgVideo.setBackgroundResource(R.drawable.color_gray0);
		imgVideo.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT));
		
		tvState = new TextView(c);
		tvState.setTextColor(c.getResources().getColor(R.color.grey));
		RelativeLayout.LayoutParams p= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		tvState.setText(R.string.ready);
		tvState.setLayoutParams(p);
		
		
		tvisRecordingStatus = new TextView(c);
		tvisRecordingStatus.setTextColor(c.getResources().getColor(R.color.red));
		RelativeLayout.LayoutParams pRecording = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		pRecording.addRule(RelativeLayout.ALIGN_TOP);
		pRecording.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		tvisRecordingStatus.setPadding(0, 2, 7, 0);
		tvisRecordingStatus.setText("●REC");
		tvisRecordingStatus.setTextSize(18.0f);
		tvisRecordingStatus.setLayoutParams(pRecording);
		// The marker starts GONE and appears only through setRecordingState(true).
		setRecordingState(false);
		
		// The image is added first, so both texts draw over it.
		rlBackground.addView(imgVideo);
		rlBackground.addView(tvState);
		rlBackground.addView(tvisRecordingStatus);
	}
	
	/**
	 * Each call builds a new PlayerCore with audio closed and play model 0, replacing the one held
	 * here.
	 */
	public void SetStreamParserType(int type)
	{
		StreamParserType = type;
		player = new PlayerCore(context,type);
		player.CloseAudio();
		player.SetPlayModel(0);
	}

	
	public void Prepare(String name,String address,int port,String userName,String password,int mediaStreamType) 
	{
		Name=name;
		Address=address;
		Port=port;
		UserName=userName;
		Password=password;
		MediaStreamType = mediaStreamType;
		// Needs the player from SetStreamParserType; connection details reach the player only
		// here, so the setters below do not change a running stream.
		player.InitParam(address, port, userName, password, mediaStreamType);
		hasPrepare = true;
		ReconnectCount = 0;
	}
	
	public boolean getHasPrepare()
	{
		return hasPrepare;
	}
	
	public void Play(int ch)
	{
		// A negative channel is logged and the stored channel stays as it was.
		if(ch < 0)
			System.out.println("通道号不能小于0");
		else
		{
			this.channel = ch;
			player.CloseAudio();
			player.SetPlayModel(0);
			player.SetAutoCheckParser(true);
			player.Play(channel, imgVideo);
		}
	}
	
	public void Play()
	{
		if(channel < 0)
			System.out.println("通道号不能小于0");
		else
		{
			player.CloseAudio();
			player.SetAutoCheckParser(true);
			player.SetPlayModel(0);
			player.Play(channel, imgVideo);
		}
	}
	
	/**
	 * Stops, then plays the stored channel again; the count rises even when Play() does nothing
	 * because no channel is set.
	 */
	public void Reconnect()
	{
		Stop();
		Play();
		ReconnectCount ++;
	}
	
	public int getReconnectCount()
	{
		return ReconnectCount;
	}
	
	public int getChannel()
	{
		return channel;
	}
	
	public void Stop()
	{
		player.Stop();
	}
	
	public RelativeLayout getView()
	{
		return rlBackground;
	}
	
	public void setPosition(int left,int top)
	{
		RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) rlBackground.getLayoutParams();
		p.leftMargin = left;
		p.topMargin = top;
		// Sets all four margins; e.g. left 100, top 50, width 300, height 200 gives 100, 50, -600,
		// -400.
		p.setMargins(left, top, p.width * (-2) , p.height * (-2));
		rlBackground.setLayoutParams(p);
	}
	
	/**
	 * Reads the last values set, not the laid-out position, so it works before layout.
	 */
	public int getLeft()
	{
		RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) rlBackground.getLayoutParams();
		return p.leftMargin;
	}
	
	public int getTop()
	{
		RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) rlBackground.getLayoutParams();
		return p.topMargin;
	}
	
	public int getWidth()
	{
		RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) rlBackground.getLayoutParams();
		return p.width;
	}
	
	public int getHeight()
	{
		RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) rlBackground.getLayoutParams();
		return p.height;
	}
	
	public void setSize(int w,int h)
	{
		RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) rlBackground.getLayoutParams();
		p.width = w;
		p.height = h;
		p.rightMargin = w * (-2);
		p.bottomMargin = h * (-2);
		rlBackground.setLayoutParams(p);
	}
	
	public void setVisibility(int visible)
	{
		rlBackground.setVisibility(visible);
		imgVideo.setVisibility(visible);		
	}
	
	/**
	 * Highlight swaps the border for a solid colour; turning it off restores the gray drawable.
	 */
	public void setHightLight(boolean isHightLight)
	{
		if(isHightLight)
		{
			rlBackground.setBackgroundColor(context.getResources().getColor(R.color.blue0));
		}
		else
		{
			rlBackground.setBackgroundResource(R.drawable.color_gray);
		}
	}
	
	public void setText(String text)
	{
		tvState.setText(text);
	}
	
	public void setText(int text)
	{
		tvState.setText(text);
	}
	
	public void setTextVisible(int visible)
	{
		tvState.setVisibility(visible);
	}
	
	/**
	 * Only VISIBLE counts as enabled; INVISIBLE and GONE both return false.
	 */
	public boolean isEnable()
	{
		return rlBackground.getVisibility() == View.VISIBLE;
	}
	
	/**
	 * Full screen removes the 1-pixel border; otherwise it is restored.
	 */
	public void setFullScreen(boolean isFullScreen)
	{
		this.isFullScreen = isFullScreen;
		if(isFullScreen)
			rlBackground.setPadding(0, 0, 0, 0);
		else
		{
			rlBackground.setPadding(1, 1, 1, 1);
		}
	}
	
	public boolean IsFullScreen()
	{
		return isFullScreen;
	}
	
	public void setAutoPlay(boolean auto)
	{
		isAutoPlay = auto;
	}
	
	public boolean IsAutoPlay()
	{
		return isAutoPlay;
	}
	
	public void setRecordingState(boolean isShow)
	{
		if(isShow)
		{
			tvisRecordingStatus.setVisibility(View.VISIBLE);
		}
		else
			tvisRecordingStatus.setVisibility(View.GONE);
	}
	
	public String getName()
	{
		return Name;
	}
	
	/**
	 * Only updates the stored field; the player keeps the values from the last Prepare.
	 */
	public void setName(String name)
	{
		this.Name = name;
	}
	
	public String getAddress()
	{
		return Address;
	}
	
	public void setAddress(String address)
	{
		this.Address = address;
	}
	
	public int getPort()
	{
		return Port;
	}
	
	public void setPort(int port)
	{
		this.Port = port;
	}
	
	public String getUserName()
	{
		return UserName;
	}
	
	public void setUserName(String userName)
	{
		this.UserName = userName;
	}
	
	public String getPassword()
	{
		return Password;
	}
	
	public void setPassword(String password)
	{
		this.Password = password;
	}
	
	/**
	 * Sets the public Channel field, not the channel that Play() uses.
	 */
	public void setChannel(int channel)
	{
		this.Channel = channel;
	}
}
