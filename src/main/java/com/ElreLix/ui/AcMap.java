/*
 * Lets the user place camera markers on a map image, drag them, bind each one to a device channel
 * and play that channel's video. onCreate reads the action and position extras, and InitView
 * builds the views and, for an existing map, loads its background and saved nodes. AddMapNode and
 * RemoveNode keep nodeList and the buttons in rlContainer in step, in the same order. In edit mode
 * a tap on the image adds a node and opens popDevice; OnChannelClick fills that last node and
 * ShowRenameDialg names it. While popDevice is visible, the last node counts as unfinished, and
 * Save, delete, tap and button-touch handlers drop it first. Save writes the nodes to
 * SharedPreferences under the stored image path, which ReadPlayNode reads back on the next open.
 */
package com.ElreLix.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.JalviVo.ui.R;
import com.ElreLix.tool.LocalFile;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Screen for placing camera nodes on a map image. Action ADD creates a new map; any other action
 * edits the entry at "position" in AcCategoryMap.list. Nodes are saved under the map image path as
 * the key.
 */
public class AcMap extends Activity {
	
	/**
	 * Starts as ADD and is replaced by the intent extra; Save switches it to VIEW once a new map
	 * has been stored.
	 */
	private int action=AcCategoryMap.ADD;
	private Button btnBack;
	private TextView tvTitle;
	private Button btnEdit;
	private Button btnSave;
	private TextView tvbg;
	private TextView tvDelete;
	private RelativeLayout rlContainer;
	private RelativeLayout rlTitle;
	private ImageView imgMap;
	/**
	 * Holds the gallery path of a newly picked image until Save copies it; after that, and for an
	 * existing map, it is the stored file path that also serves as the preferences key.
	 */
	private String currentImagePath=null;
	/**
	 * Index into AcCategoryMap.list; it is -1 when the extra is absent, which only the ADD path
	 * tolerates until Save sets it.
	 */
	private int position;
	/**
	 * Device and channel picker, shown only while a freshly added node waits for its channel.
	 */
	private PopoverView popDevice;
	/**
	 * Video popover that plays the stream of the node tapped outside edit mode.
	 */
	private PopoverView popVideo;
	/**
	 * Parallel to the node buttons in rlContainer: entry i owns the button at the same position.
	 */
	private List<MapPlayNode> nodeList;
	/**
	 * Index of the highlighted node, or -1 after SelectNode sees an empty list.
	 */
	private int currentIndex;
	private float startX,startY;  //按下时在按钮内的位置
	private LinearLayout llControl;
	private int titleHeight; //标题栏的高度
	private int controlHeight; //底部栏的高度
	private final int CONTROL_HEIGHT_DP=45;
	private boolean isEdit = false; //当前状态是否为编辑状态
	private boolean hasBg = false; //是否以选择了背景图片
	private boolean bgChange = false; //背景是否已经修改过
	private int NODE_WIDTH = 35;	//按钮图标宽度
	private int NODE_HEIGHT = 35;  //按钮图标高度
	//弹出窗口尺寸
	private final int POP_WIDTH_DP=240;
	private final int POP_HEIGHT_DP=180;
	private final String T1="#";   //数据分隔符
	private final String T2="@";
	
	
	 @Override
	    protected void onCreate(Bundle savedInstanceState)
		{
		  super.onCreate(savedInstanceState);
		  // Any exit before a successful Save reports RESULT_CANCELED to the caller.
		  setResult(Activity.RESULT_CANCELED);
		  this.setContentView(R.layout.ac_map);
		  action=getIntent().getIntExtra("action",AcCategoryMap.ADD);
		  position=getIntent().getIntExtra("position",-1);
		  InitView();
		}
    
	 @Override 
	 public void onWindowFocusChanged  (boolean hasFocus)
	 {
		 super.onWindowFocusChanged(hasFocus);
		 DisplayMetrics m=getResources().getDisplayMetrics();
		 // Views have a height only after layout, so the title height is read here rather than in
		 // onCreate; until the first focus change it stays 0.
		 titleHeight=rlTitle.getHeight();
		 controlHeight=(int)(CONTROL_HEIGHT_DP*m.density);
	 }
	 
	 public void InitView()
	 {
		 //初始化比例参数
		 DisplayMetrics m=getResources().getDisplayMetrics();
		 // The compound assignment truncates back to int: 35 at density 1.5 gives 52.5, stored as
		 // 52. A second call to InitView would scale again.
		 NODE_WIDTH*=m.density;
		 NODE_HEIGHT*=m.density;
		 
		 OnClick onClick=new OnClick();
		 
		 btnBack=(Button)findViewById(R.id.btnBack);
		 btnBack.setOnClickListener(onClick);
		 btnEdit=(Button)findViewById(R.id.btnEdit);
		 btnEdit.setOnClickListener(onClick);
		 btnSave=(Button)findViewById(R.id.btnSave);
		 btnSave.setOnClickListener(onClick);
		 tvTitle=(TextView)findViewById(R.id.tvTitle);
		 tvbg=(TextView)findViewById(R.id.tvBackground);
		 tvbg.setOnClickListener(onClick);
		 tvDelete=(TextView)findViewById(R.id.tvDelete);
		 tvDelete.setOnClickListener(onClick);
		 
		 llControl=(LinearLayout)findViewById(R.id.llControl);
		 
		 rlContainer=(RelativeLayout)findViewById(R.id.rlContainer);
		 rlTitle=(RelativeLayout)findViewById(R.id.rlTitle);
		 imgMap=(ImageView)findViewById(R.id.imgMap);
		 imgMap.setOnTouchListener(new OnImageTouch());
		 //插入设备列表
		 popDevice=new PopoverView(this);
		 popDevice.setIsVideo(false);
		 popDevice.setWidthHeight((int)(POP_WIDTH_DP*m.density), (int)(POP_HEIGHT_DP*m.density));
		 popDevice.setVisibility(View.INVISIBLE);
		 rlContainer.addView(popDevice);
		 //插入视频列表
		 popVideo=new PopoverView(this);
		 popVideo.setIsVideo(true);
		 popVideo.setWidthHeight((int)(POP_WIDTH_DP*m.density),(int)(POP_HEIGHT_DP*m.density));
		 popVideo.setVisibility(View.INVISIBLE);
		 rlContainer.addView(popVideo);
		 //处理CategoryMapList中的地图节点
		 nodeList=new ArrayList<MapPlayNode>();		
		 // A new map starts in edit mode with only Save available; an existing map opens in view
		 // mode with only Edit.
		 if(action==AcCategoryMap.ADD)//如果是新增地图，背景是不存在的
		 {
			 btnEdit.setVisibility(View.GONE);
			 btnSave.setVisibility(View.VISIBLE);
			 hasBg=false;
			 ShowBar();
		 }else
		 {
			 hasBg=true;
			 btnEdit.setVisibility(View.VISIBLE);
			 btnSave.setVisibility(View.GONE);
			 //处理背景
			 currentImagePath=AcCategoryMap.list.get(position).fileName;
			 // The background is decoded as a thumbnail bounded by 800 by 800 instead of at full
			 // size.
			 Bitmap bmp=com.ElreLix.tool.Utility.GetThumbImage(AcCategoryMap.list.get(position).fileName,800,800);
			 imgMap.setImageBitmap(bmp);
			 //处理节点
			 List<MapPlayNode> temp=ReadPlayNode(AcCategoryMap.list.get(position).fileName);
			 for(int i=0;i<temp.size();i++)
				    AddMapNode(temp.get(i));
			 if(temp.size()!=0)  //默认选择第一个
				 SelectNode(0);
			 System.out.println("position:" + position);
			 // controlHeight is still 0 at this point, so the setOffset call inside HideBar leaves
			 // the loaded nodes where they were saved.
			 HideBar();
		 }
	 }
	
    //保存
	 public void Save()
	 {
		// A new map cannot be saved without a background, since the node data is keyed by the
		// image path.
		if(action==AcCategoryMap.ADD&&hasBg==false)
		{
		 Toast.makeText(this, R.string.select_map_bg,Toast.LENGTH_SHORT).show();
		 return;
		}
		if(popDevice.getVisibility()==View.VISIBLE) //如果弹出菜单在显示状态，说明正在添加未完成的节点，屏蔽这个对象，只保存前面的节点
		{
			// The last node is the one still waiting in popDevice; it has no device yet, so it is
			// dropped before writing.
			RemoveNode(nodeList.size()-1);
			popDevice.setVisibility(View.INVISIBLE);
		}
		btnEdit.setVisibility(View.VISIBLE);
		btnSave.setVisibility(View.INVISIBLE);
		HideBar();
		if(action==AcCategoryMap.VIEW)
		{
			if(bgChange)  //如果之前修改过背景，则呢也修改
			{
				//更新背景，如果真的更新过
				Intent intent=new Intent();
				intent.putExtra("position",position);
				setResult(RESULT_OK,intent);
				// The newly picked image is copied over the existing stored file, so the entry's
				// fileName, and with it the preferences key, stays the same.
				LocalFile.CopyFile(currentImagePath,AcCategoryMap.list.get(position).fileName);
				currentImagePath=AcCategoryMap.list.get(position).fileName;
			}		
		}else if(action==AcCategoryMap.ADD)
		{ 
			// 更新ArrayList数据
			CategoryMapInfo info=new  CategoryMapInfo();  
			// The copy goes into the app's map_bg folder under a timestamped name, so picking the
			// same picture twice gives two separate files.
			info.fileName="/sdcard/DvrPad/map_bg/"+GetName(currentImagePath);  //给图片改一下名
			info.isSelected=false;
			info.thumb=null;
			info.title=GetName(currentImagePath);
			AcCategoryMap.list.add(info);
			LocalFile.CopyFile(currentImagePath,info.fileName);
			setResult(RESULT_OK);
			currentImagePath=info.fileName;
			// The new map is saved: a later Save updates its entry.
			action=AcCategoryMap.VIEW;
			position=AcCategoryMap.list.size()-1;
		}
		bgChange=false;
        //更新地图信息
		Toast.makeText(this,R.string.save_ok,Toast.LENGTH_SHORT).show();
		//更新地图中的场景信息
		WritePlayNode(nodeList,currentImagePath);
		System.out.println(currentImagePath+"中内容已经保存");
	 }
	 //从地址中得到文件名
	 public String GetName(String fileName)
	 {
		 File file=new File(fileName);
		 String s=file.getName();
		 int k=s.lastIndexOf(".");
		 s=s.substring(0,k);
		 Date d=new Date();
		 SimpleDateFormat f=new SimpleDateFormat("yy-MM-dd HH-mm-ss");
		 String str=f.format(d)+"."+s;
		 System.out.println(str);
		 return str;
	 }
	 //选择地图文件
	 public void SelectImage()
	 {		 
		  Intent intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		  // Request code 0 is the one onActivityResult checks for.
		  startActivityForResult(Intent.createChooser(intent, getString(R.string.select_map)),0);		  
	 }
	//设置状态栏显示编辑效果
	 public void ShowBar()
	 {
		 DisplayMetrics m=getResources().getDisplayMetrics();
		 llControl.setVisibility(View.VISIBLE);	 
		 //上移图片
		 RelativeLayout.LayoutParams p=(RelativeLayout.LayoutParams) imgMap.getLayoutParams();
		 p.bottomMargin=(int)(CONTROL_HEIGHT_DP*m.density);
		 controlHeight=p.bottomMargin;
		 imgMap.setLayoutParams(p);
		 isEdit=true;
		 //按钮和文字一起上移
		 setOffset(-controlHeight);
	 }
	//设置状态栏显示非编辑效果
	 public void HideBar()
	 {
		 llControl.setVisibility(View.GONE);	
		 //下移图片
		 RelativeLayout.LayoutParams p=(RelativeLayout.LayoutParams) imgMap.getLayoutParams();
		 p.bottomMargin=0;
		 imgMap.setLayoutParams(p);
		 isEdit=false;
		 //按钮和文字一起下移
		 setOffset(controlHeight);
	 }
	 
	// 从界面上删除节点按钮，并从列表中删除节点对象
	 public void RemoveNode(int index)  //删除节点
	 {
		  rlContainer.removeView(nodeList.get(index).btn);
		  nodeList.remove(index);
		  SelectNode(0);
	 }
	 //增加地图节点到ArrayList，并增加按钮到界面上
	 public void AddMapNode(MapPlayNode node)
	 {
		 node.btn=new Button(this);
		 node.btn.setText("");
		 // The new node is drawn in the highlighted style and every earlier node is reset to the
		 // plain style, but currentIndex is not changed here.
		 node.btn.setBackgroundResource(R.drawable.map_camera_1);
		 for(int i=0;i<nodeList.size();i++)
		 {
			 nodeList.get(i).btn.setBackgroundResource(R.drawable.map_camera_0);
		 }
		 RelativeLayout.LayoutParams p=new RelativeLayout.LayoutParams(NODE_WIDTH,NODE_HEIGHT);
		 // The node is appended before the listener is built, so nodeList.size()-1 is its index;
		 // OnButtonTouch looks the index up again on every event anyway.
		 nodeList.add(node);
		 // The button must already be attached with RelativeLayout params, because SetPosition
		 // casts getLayoutParams to that type.
		 rlContainer.addView(node.btn,p);
		 SetPosition(node.btn,node.x,node.y);
		 //为按钮对象创建动画
		 ScaleAnimation scale=new ScaleAnimation(0.0f,1.0f,0.0f,1.0f,Animation.RELATIVE_TO_SELF
				 ,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
		 scale.setDuration(400);
		 scale.setInterpolator(new OvershootInterpolator(5));
		 node.btn.startAnimation(scale);
		 node.btn.bringToFront();
		 //为节点设置事件
		 node.btn.setOnTouchListener(new OnButtonTouch(nodeList.size()-1));
	 }
	 //选择节点发生改变
	 public void SelectNode(int index)
	 {
		 if(nodeList.size()==0)
		 {
			 currentIndex=-1;
			 popDevice.setVisibility(View.INVISIBLE);
		 }else
		 {
			 currentIndex=index;
			 popDevice.setVisibility(View.INVISIBLE);
			 tvTitle.setText(nodeList.get(index).title);
			 for(int i=0;i<nodeList.size();i++)
			 {
				 if(i!=index)
					 nodeList.get(i).btn.setBackgroundResource(R.drawable.map_camera_0);
				 else
					 nodeList.get(i).btn.setBackgroundResource(R.drawable.map_camera_1);
			 }
		 }
	 }
	 
	/**
	 * Places btn by its top-left corner through left and top margins relative to rlContainer.
	 */
	public void SetPosition(View btn,int x,int y)
    {
    	RelativeLayout.LayoutParams p=(RelativeLayout.LayoutParams)btn.getLayoutParams();
    	p.leftMargin=x;
    	p.topMargin=y;
    	// The negative right and bottom margins give the fixed-size button room near the
    	// container's right and bottom edges.
    	p.rightMargin=-200;
    	p.bottomMargin=-200;
    	btn.setLayoutParams(p);
    }
	
	 //退出时关闭播放器
	 @Override
     protected void onDestroy() 
	 {
		 super.onDestroy();
		 // The video popover is visible only while something is playing, so it is stopped before
		 // the screen goes away.
		 if(popVideo.getVisibility()==View.VISIBLE)
		 {
			 popVideo.Stop();
		 }
	 }
	
	 /**
	  * Saves nodes in the "file_map" preferences under key, which is the map image path. Each node
	  * is title#x#y#address#port#userName#password#channel, and nodes are joined with '@'. The
	  * text fields are URI-encoded, so a '#' or '@' in them splits back correctly on reading. An
	  * empty node list stores "".
	  */
	 public void WritePlayNode(List<MapPlayNode> list,String key)
	 {
		 SharedPreferences pref=getSharedPreferences("file_map",Context.MODE_PRIVATE);
		 SharedPreferences.Editor e=pref.edit();
		 String value="";
		 // Serializes the activity's nodeList in order. For one node titled "A b" at 10,20 with
		 // host "h", port 80, user "u", password "p" and channel 1, the value is
		 // "A%20b#10#20#h#80#u#p#1".
		 for(int i=0;i<nodeList.size();i++)
		 {
			 MapPlayNode node=nodeList.get(i);
			 value+=Uri.encode(node.title)+T1+node.x+T1+node.y+T1+Uri.encode(node.address)+T1+node.port+T1
			         +Uri.encode(node.userName)+T1+Uri.encode(node.password)+T1+node.channel+T2;
		 }
		 if(nodeList.size()!=0)
			 value=value.substring(0,value.length()-1);   //去掉最后的@
		 e.putString(key,value);
		 // commit writes synchronously, so the data is stored before Save shows its result.
		 e.commit();
		 System.out.println("key:"+key+" | "+"value:"+value);
	 }
	 
	 /**
	  * Parses the format written by WritePlayNode back into fresh nodes without buttons; a missing
	  * key yields an empty list.
	  */
	 public List<MapPlayNode> ReadPlayNode(String key)
	 {
		 List<MapPlayNode> list=new ArrayList<MapPlayNode>();
		 SharedPreferences pref=getSharedPreferences("file_map",Context.MODE_PRIVATE);
		 String value=pref.getString(key, "");
		 System.out.println("读取："+key+" | "+value);
		 if(!value.equals(""))
		 {
			 // '#' and '@' have no special meaning as regular expressions, so split treats them as
			 // literal separators.
			 String field[]=value.split(T2);   //  # @
			 for(int i=0;i<field.length;i++)
			 {
				 String s[]=field[i].split(T1);
				 MapPlayNode node=new MapPlayNode();
				 node.title=Uri.decode(s[0]);
				 // Fields are positional, and a malformed number throws NumberFormatException out
				 // of this method.
				 node.x=Integer.parseInt(s[1]);
				 node.y=Integer.parseInt(s[2]);
				 node.address=Uri.decode(s[3]);
				 node.port=Integer.parseInt(s[4]);
                 node.userName=Uri.decode(s[5]);
                 node.password=Uri.decode(s[6]);
                 node.channel=Integer.parseInt(s[7]);
                 list.add(node);
			 }
		 }
		 return list;
	 }
	 
	
	 @Override 
	 public boolean onKeyDown (int keyCode, KeyEvent event) 
	 {
		 return super.onKeyDown(keyCode,event);
	 }
	 
	 /**
	  * Handles a node button: in edit mode it selects and drags it, and otherwise it opens the
	  * video popover and plays the node's channel.
	  */
	 public class OnButtonTouch implements View.OnTouchListener
	 {
		 private int index=-1;
		 private boolean isMove=false;
		 private DisplayMetrics m;
		 public OnButtonTouch(int i)
		 {
			 super();
			 index=i;
			 m=getResources().getDisplayMetrics();
		 }
		 
		@Override
		public boolean onTouch(View v, MotionEvent event) 
		{
			 // The index given to the constructor goes stale after a removal shifts later nodes,
			 // so the view's current position is searched on every event.
			 for(int i=0;i<nodeList.size();i++)  //重新计算当前Button的序号
			 {
				 if(v.equals(nodeList.get(i).btn))
				 {
					 index=i;
					 break;
				 }
			 }
			if(isEdit)
			{
				if(event.getAction()==MotionEvent.ACTION_DOWN)  //  new
				{
				    // These are offsets of the finger inside the button, so during the drag the
				    // button keeps the same point under the finger.
				    startX=event.getX();  // 选取移动起始点
					startY=event.getY();
					if((popDevice.getVisibility()==View.VISIBLE)&&(nodeList.size()!=0))
					{
						// Dropping the unfinished node can remove this very button when it is the
						// last one; the index check below then falls back to node 0.
						RemoveNode(nodeList.size()-1);
					}
					if(index<nodeList.size())
						SelectNode(index);
					else
						SelectNode(0);
					System.out.println("ACTION_DOWN");
				}else if(event.getAction()==MotionEvent.ACTION_MOVE)
				{
					if(index<nodeList.size())   //防止索引越界
					{
						int x=(int)(event.getRawX()-startX);
	                    // Raw screen coordinates minus the title height give container
	                    // coordinates.
	                    int y=(int)(event.getRawY()-titleHeight-startY);
	                    // Keeps the button above the control bar: heightPixels 800, controlHeight
	                    // 68, titleHeight 50 and NODE_HEIGHT 52 give maxY 630.
	                    int maxY=m.heightPixels-controlHeight-titleHeight-NODE_HEIGHT;
	                    if(y>=maxY)
	                    	y=maxY;
	                    SetPosition(v,x,y);
	                    nodeList.get(index).x=x;
	                    nodeList.get(index).y=y;
	                    isMove=true;
	                    System.out.println("ACTION_MOVE");
	                    
					}
				}else if(event.getAction()==MotionEvent.ACTION_UP)
				{
					isMove=false;
				}
				// In edit mode the event is left to the button itself.
				return false;
			}else
			{    //操作模式
				 if(event.getAction()==MotionEvent.ACTION_DOWN)
				 {
					 MapPlayNode node=nodeList.get(index);
					 //得到中心点，计算popdevice的坐标
					 SelectNode(index);
					 int cx=(int)event.getRawX();
					 int cy=(int)(event.getRawY()-titleHeight);
					 int maxWidth=m.widthPixels;
					 // The control bar is hidden outside edit mode, so the popover may use the
					 // full height below the title.
					 controlHeight=0;
					 // The anchor is half a button width right of the touch point.
					 popVideo.Show((int)(NODE_WIDTH/2.0f)+cx,cy,maxWidth,titleHeight,controlHeight,NODE_WIDTH);
					 popVideo.Play(node.address,node.port,node.userName,node.password,node.channel,AcMap.this);
					 popVideo.bringToFront();
				 }
			}
			return true;
		}
	 }
	
	 /**
	  * The dialog cannot be cancelled, so it closes only through OK, and OnRenameClick reopens it
	  * when the name is empty.
	  */
	 public void ShowRenameDialg(String name) 
	 {
		 AlertDialog.Builder builder=new AlertDialog.Builder(this);
		 View v=LayoutInflater.from(this).inflate(R.layout.rename_view,null);
		 EditText txtName=(EditText)v.findViewById(R.id.txtName);
		 txtName.setText(name);
		 txtName.selectAll(); //设置焦点到该控件，并选中全部
		 builder.setView(v);
		 builder.setTitle(R.string.input_location_name); // (手工）输入位置名称	
		 builder.setPositiveButton(getResources().getString(R.string.Okao),new OnRenameClick(txtName,name));
		 Dialog dlg=builder.create();
		 dlg.setCancelable(false); // 禁止使用常规退出键关闭当前对话框
		 dlg.show();
	}
	
	/**
	 * Renames the last node in nodeList, which is the node just bound in OnChannelClick, and then
	 * highlights it.
	 */
	public class OnRenameClick implements DialogInterface.OnClickListener
    {
        private EditText txtName; //编辑框
        private String defaultName; //默认名称
        
        public OnRenameClick(EditText tvName,String defaultName)
        {
        	 txtName=tvName;
        	 this.defaultName=defaultName;
        }
    	//当点击确定按钮时，更新节点名称和标题显示
    	@Override
    	public void onClick(DialogInterface dialog, int which) 
    	{
    		String newName=txtName.getEditableText().toString().trim();
    		if(newName.equals(""))
    		{
    			Toast.makeText(AcMap.this, R.string.name_not_empty,Toast.LENGTH_SHORT).show(); //名称不能为空
    			// The dialog is shown again with the previous name, not with the blank text.
    			ShowRenameDialg(defaultName);
    		}else
    		{
    			nodeList.get(nodeList.size()-1).title=newName;
    			SelectNode(nodeList.size()-1);
    			Toast.makeText(AcMap.this,getString(R.string.play_node)+newName+getString(R.string.have_add),Toast.LENGTH_SHORT).show();
    		}
    	}
    }
	
	 //当选择图片时
	@Override
    protected void onActivityResult(int requestCode,int resultCode,Intent data)
    {
		 // Request code 0 comes from SelectImage. The background is only taken if the gallery
		 // gives a file path, and hasBg and bgChange are set only then; the cursor is closed either way.
		 if ((requestCode == 0) && (resultCode == Activity.RESULT_OK)) //处理返回的文件路径
		 {
		  	     	ContentResolver resolver=getContentResolver();
		  	     	Uri uri=data.getData();
		  	     	try
		  	     	{
		  	     		Bitmap b=MediaStore.Images.Media.getBitmap(resolver,uri);		  	     		  	     	
		  	     		//取出图片路径
		  	     		 String[] filePathColumn = { MediaStore.Images.Media.DATA };  
		  	             Cursor cursor = resolver.query(uri,filePathColumn, null, null, null);  
		  	             if(cursor!=null)
		  	             {	  	            	 
		  	            	 String picturePath;
		  	            	 try {
		  	            	 cursor.moveToFirst();  
		  	            	 int columnIndex = cursor.getColumnIndex(filePathColumn[0]);  
		  	            	 picturePath = cursor.getString(columnIndex);  		  	             
		  	            	 } finally {
		  	            	 cursor.close();  
		  	            	 }
		  	            	// A null path is thrown so that it reaches the catch and shows the
		  	            	// failure toast like any other error.
		  	            	if(picturePath==null)
		  	            		throw new FileNotFoundException(uri.toString());
		  	            	System.out.println("图片的路径和名字–>"+picturePath);
		  	            	hasBg=true;
		  	            	bgChange=true;
		  	            	currentImagePath=picturePath;
		  	            	imgMap.setImageBitmap(b);	
		  	             }
		  	     	}
		  	     	catch(Exception e)
		  	     	{
		  	     		e.printStackTrace();
		  	     		Toast.makeText(this, R.string.fail_open_img,Toast.LENGTH_SHORT).show();
		  	     	}
		 }
		 super.onActivityResult(requestCode,resultCode,data);
    }
	
	public class OnClick implements View.OnClickListener
	{
		@Override
		public void onClick(View v) {
			// Back leaves without saving, so the RESULT_CANCELED set in onCreate stays unless Save
			// ran earlier.
			switch(v.getId())
			{
			  case R.id.btnBack:
			    {
				  finish();
				  break;
			    }
			case R.id.btnEdit:
				{
					btnEdit.setVisibility(View.INVISIBLE);
					btnSave.setVisibility(View.VISIBLE);
					if(popVideo.getVisibility()==View.VISIBLE)
					{
						// Edit mode hides any playing video popover before the control bar
						// appears.
						popVideo.HideAnimation();
					}
					ShowBar();
					break;
				}
			  case R.id.btnSave:
				  {
					Save();
					break;
				  }
			  case R.id.tvBackground:
				  { //选择背景图片
					SelectImage();
					break;
				  }
			  case R.id.tvDelete:  //删除设备
				  {  
					// While popDevice is open, Delete cancels the new node at once without asking;
					// RemoveNode also hides the popover through SelectNode.
					if(popDevice.getVisibility()==View.VISIBLE)
					{
						RemoveNode(nodeList.size()-1);
					}else
					{
						if(nodeList.size()!=0)
							ShowDeleteDialg(); //从列表删除
					}
					break;
				  }
			}
		}
	}
	
	 public void ShowDeleteDialg()
	 {
		   AlertDialog.Builder builder=new AlertDialog.Builder(this);
		   // The dialog names and removes the node selected at the moment it is confirmed.
		   builder.setMessage(getString(R.string.is_delete)+nodeList.get(currentIndex).title+"?");  //确定要删除
		   builder.setTitle(getResources().getString(R.string.Delete));
		   builder.setPositiveButton(getResources().getString(R.string.Okao),new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					RemoveNode(currentIndex);
				}
			});
		   builder.setNegativeButton(getResources().getString(R.string.Cancel),null);
		   builder.create().show();
	 }

	//当图片列表的总体设置完毕后，直接点击图片生成图标
	public  class OnImageTouch implements View.OnTouchListener
	{
		/**
		 * Every touch on the map image goes through this detector, whose onDown does the real
		 * work.
		 */
		GestureDetector gd=new GestureDetector(new OnGesture());				 
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			gd.onTouchEvent(event);			
			// Returning true keeps the image receiving the rest of each gesture.
			return true;
		}		
	}
	
	 public class OnGesture implements GestureDetector.OnGestureListener
	 {
		 @Override
		public boolean onDown(MotionEvent e)  //点击空白区域生成一个按钮
		 {
			 // Outside edit mode a tap only closes the video popover, and false is returned.
			 boolean handled=false;
			 if(isEdit==false)
			 {   if(popVideo.getVisibility()==View.VISIBLE)   //隐藏视频窗口
				  {
					   popVideo.HideAnimation();
				  }
			 }
			 else 
			 {
				 if((popDevice.getVisibility()==View.VISIBLE)&&(nodeList.size()!=0))  //先删除还未起名字的按钮
					 RemoveNode(nodeList.size()-1); //移除
				 int x=(int)e.getRawX();
				 int y=(int)(e.getRawY()-titleHeight);
				 // The tap becomes the button's centre: with a raw tap at 300,400, titleHeight 50
				 // and a 52 px button, y is 350 and the top-left is 274,324.
				 int cx=(int)(x-NODE_WIDTH/2.0f); //计算按钮的左上角位置
				 int cy=(int)(y-NODE_HEIGHT/2.0f);
			     //直接初始化完成
				 Date now =new Date();  		
				 // The default title uses a 12-hour clock ("hh"), unlike the 24-hour pattern in
				 // GetName.
				 SimpleDateFormat f=new SimpleDateFormat("yy-MM-dd hh:mm:ss"); 					 	
				 MapPlayNode node=new MapPlayNode();									   
				 node.x=cx;
				 node.y=cy;
				 node.title=f.format(now);
				 AddMapNode(node);			
                 //显示弹出窗口
				 DisplayMetrics m=getResources().getDisplayMetrics();
				 int maxWidth=m.widthPixels;
                 // In edit mode the bar is visible, so its measured height bounds the popover.
                 controlHeight= llControl.getHeight();
                 popDevice.Show((int)(NODE_WIDTH/2.0f)+x,y,maxWidth,titleHeight,controlHeight,NODE_WIDTH);
				 // The listener is set on each tap; OnChannelClick always completes the last node
				 // in nodeList.
				 popDevice.setClickEvent(new OnChannelClick());
				 //将设备窗口置于最上层
				 popDevice.bringToFront();
				 handled=true;
			 }
				 return handled;
		}
		 @Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,float distanceX, float distanceY) 
		{
			 return false;
		}
		 @Override
		public void onLongPress(MotionEvent e) {
		 
		}
		 @Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,float velocityY) 
		{
		  return false;
		 }
		 @Override
		public void onShowPress(MotionEvent e) {
		}
		 @Override
		  public boolean onSingleTapUp(MotionEvent e) {
		  return false;
		 }		
	}
	
	//设置图元的偏移 
	public  void setOffset(int offset)
	{
	     DisplayMetrics m=getResources().getDisplayMetrics(); 
	     for(int i=0;i<nodeList.size();i++)
	     {
	    	 MapPlayNode node=nodeList.get(i);
	    	 // The shift is in proportion to how far down the node sits in the free height. With
	    	 // heightPixels 800, titleHeight 50 and controlHeight 90 the free height is 660. A
	    	 // node at y=330 gets scale 0.5, so an offset of -90 moves it up by 45. A shift down
	    	 // undoes it in the height less the offset: 285 gets 285/570, so +90 moves it to 330.
	    	 float scale=(node.y*1.0f/(m.heightPixels-titleHeight-controlHeight-Math.max(offset,0)));
	    	 System.out.println(node.title+"偏移量："+(int)(offset*scale));
	    	 // The cast truncates toward zero, so a shift of -45.6 becomes -45.
	    	 node.y+=(int)(offset*scale);
	    	 SetPosition(node.btn,node.x,node.y);
	     }
	}
	
	 /**
	  * Binds the pending node to the tapped device channel and then asks for its name.
	  */
	 public class OnChannelClick implements ExpandableListView.OnChildClickListener
     { 
		@Override
		public boolean onChildClick(ExpandableListView parent, View v,int groupPosition, int childPosition, long id) 
		{  
			System.out.println(groupPosition+","+childPosition);
			popDevice.setVisibility(View.INVISIBLE);
			//获取选择的项，并且更新该设备，推出窗口，并保存起来
			String name=AcMain.deviceList.get(groupPosition).Name;
			String channel= AcMain.deviceList.get(groupPosition).getChannels()[childPosition]+"";
			MapPlayNode node=nodeList.get(nodeList.size()-1);
			// The title becomes name-channel(old title): device "Lobby", channel 3 and a timestamp
			// title T give "Lobby-3(T)".
			node.title=name+"-"+channel+"("+node.title+")";
			node.address=AcMain.deviceList.get(groupPosition).Address;
			node.port=AcMain.deviceList.get(groupPosition).Port;
			node.userName=AcMain.deviceList.get(groupPosition).UserName;
			node.password=AcMain.deviceList.get(groupPosition).Password;
			node.channel=AcMain.deviceList.get(groupPosition).getChannels()[childPosition];
			ShowRenameDialg(node.title);  //起个名字
			// Returning true marks the child click as handled.
			return true;
		}
     }
}
