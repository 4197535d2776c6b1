/*
 * Shows the rest of a message chain on one screen. Instead of opening a new activity per message,
 * the close button renders the next message in place and advances nextMessageInfo; only when the
 * chain ends does it go to MainTabActivity or ActivityFinish. setDataToComplete sets the title
 * colour, the button text and the HTML content for one message. For the image, it shows a scaled
 * placeholder and starts a background download. The download thread hands its result to mHandler
 * on the UI thread, which scales the bitmap to the screen width or hides the image.
 */
package com.norrifen.welldoc;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrifen.R;
import com.norrifen.activity.MainTabActivity;
import com.norrifen.activity.base.FrameActivity;
import com.norrifen.beida.ActivityBeidaTestMain;
import com.norrifen.entities.ImageContent;
import com.norrifen.entities.MessageInfo;
import com.norrifen.utils.CommonTools;
import com.norrifen.utils.Constants;
import com.norrifen.utils.LxPreferenceCenter;
import com.norrifen.utils.NetWorkUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

public class ActivityMessageLayout3 extends FrameActivity {

	private TextView titleTxt;
	private WebView contentTxt;

	public ImageView imageView = null;
	private TextView closeBtn = null;
	/**
	 * Taken once from the message this screen was started with; later messages shown in place
	 * reuse it, so every page shows that message's first image.
	 */
	private List<ImageContent> imageList = null;
	private MessageInfo nextMessageInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initData();
	}

	public void initData() {
		MessageInfo messageInfo = (MessageInfo) getIntent().getSerializableExtra("messageInfo");
		// The intent must carry a MessageInfo under "messageInfo"; its successor becomes the first
		// message the close button will show.
		nextMessageInfo = messageInfo.getMessageInfo();
		imageList = messageInfo.getImageList();
		setDataToComplete(messageInfo);
	}

	public void initView() {
		this.setContentView(R.layout.message_layout3);
		titleTxt = (TextView) findViewById(R.id.message_layout3_title);
		contentTxt = (WebView) findViewById(R.id.message_layout3_content);
		imageView = (ImageView) findViewById(R.id.message_layout3_image);
		closeBtn = (TextView) findViewById(R.id.message_layout3_close);
		contentTxt.setBackgroundColor(getResources().getColor(R.color.transparent));
		titleTxt.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_title_background_color));
		// The screen size is read here because setDataToComplete, called from initData after
		// initView, scales bitmaps to it.
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		mScreenWidth = metric.widthPixels; // 屏幕宽度（像素）
		mScreenHeigth = metric.heightPixels; // 屏幕高度（像素）
		banCopy();
		callPhone();
	}
	
	private void callPhone(){
	    contentTxt.setWebViewClient(new WebViewClient() {
	        @Override
	        public boolean shouldOverrideUrlLoading(WebView view, String url) {
	            if (url.startsWith("tel:")) {
	                Intent intent = new Intent(Intent.ACTION_VIEW,
	                        Uri.parse(url));
	                    startActivity(intent);
	            }

	            return true;
	        }
	    });
	}
	
	/**
	 * 禁止文本一某些文本的复制
	 */
	private void banCopy() {
		contentTxt.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View view) {
				
				return true;
			}
		});
	}

	/**
	 * 处理回退的onkeydown方法
	 * 
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	public void onClick(View view) {
		Intent intent = null;
		switch (view.getId()) {
		case R.id.message_layout3_close:
			// For a chain A to B to C, the screen opens on A with next set to B. One tap shows B
			// with next set to C, another shows C with next set to null, and a third tap leaves
			// the screen.
			if (nextMessageInfo != null) {
				setDataToComplete(nextMessageInfo);
				nextMessageInfo = nextMessageInfo.getMessageInfo();
			} else {
				if(Constants.beida){
					if(ActivityBeidaTestMain.intfiveMinut){
						intent = new Intent(this, MainTabActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					}else{
						intent = new Intent(this, ActivityFinish.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					}
				}else{
					intent = new Intent(this, MainTabActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				}

				startActivity(intent);
				backCurrentActivity(this);
				
			}
			break;

		default:
			break;
		}
		LxPreferenceCenter.getInstance().saveResultConfirmedFlag(getBaseContext(), 1);
	}

    Bitmap bitmap = null;
    private int mScreenWidth; // 屏幕宽度（像素）
  private int mScreenHeigth; // 屏幕高度（像素）
	/**
	 * Created on the UI thread when the activity is constructed, so handleMessage runs there and
	 * may touch imageView. what 1 carries a downloaded bitmap; what 0 means the download failed or
	 * decoded nothing.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
			    bitmap = (Bitmap) msg.obj;
			    if(bitmap != null) {
			        Bitmap bm = zoomImg(bitmap, mScreenWidth, mScreenHeigth);
			        if(bm != null) imageView.setImageBitmap(bm);
			        else imageView.setVisibility(View.GONE);
			    } else {
			        imageView.setVisibility(View.GONE);
			    }
				break;
			case 0:
				imageView.setVisibility(View.GONE);
				break;

			default:
				break;
			}
		};
	};
	
  /**
   * Both ratios are computed, but only scaleWidth is applied, to both axes, so the aspect ratio is
   * kept and the width becomes newWidth. For example, a 540x300 bitmap on a 1080-pixel-wide screen
   * gives a factor of 2.0 and a 1080x600 result.
   */
  public static Bitmap zoomImg(Bitmap bm, int newWidth ,int newHeight){  
      // 获得图片的宽高  
      int width = bm.getWidth();  
      int height = bm.getHeight();  
      // 计算缩放比例  
      float scaleWidth = ((float) newWidth) / width;  
      float scaleHeight = ((float) newHeight) / height;  
      // 取得想要缩放的matrix参数  
      Matrix matrix = new Matrix();  
      matrix.postScale(scaleWidth, scaleWidth);  
      // 得到新的图片  
      Bitmap newbm = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);  
      return newbm;  
  }  

	public void setDataToComplete(MessageInfo messageInfo) {
		// For a message with a successor, the title turns red and the button gets the continue
		// label; the tv_confirm text set first is replaced at once by the later setText.
		if (messageInfo.getMessageInfo() != null) {
			closeBtn.setText(getResources().getString(R.string.tv_confirm));
			titleTxt.setBackgroundResource(R.color.title_red_bg);
			closeBtn.setText(getResources().getString(R.string.continue_btn));
		} else {
			// For the last message, the title gets the default colour and the button ends with
			// tv_confirm, since that setText follows the one using R.string.positive on the same
			// view.
			titleTxt.setBackgroundResource(R.color.title_background_color);
			((TextView) findViewById(R.id.message_layout3_close)).setText(R.string.positive);
			closeBtn.setText(getResources().getString(R.string.tv_confirm));
		}
		String titleStr = messageInfo.getMessageTitle();
		String contentStr = messageInfo.getMessageContent();
		titleTxt.setText(titleStr);
		contentTxt.loadDataWithBaseURL(null, CommonTools
				.reSizeWebView(ResultMessage.replaceContent(contentStr)), "text/html", "utf-8", null);
		// The image is hidden when the list is null or empty, or when the network check fails.
		if(imageList != null && imageList.size() > 0) {
		    if(NetWorkUtil.checkNetAvailable(getApplicationContext())) {
		        // The placeholder drawable is scaled and shown first so the view has content while
		        // the download runs.
		        BitmapDrawable draw = (BitmapDrawable) getResources().getDrawable(R.drawable.image_default);
	            Bitmap bitmap = draw.getBitmap();
	            if(bitmap != null ) {
	                Bitmap bm = zoomImg(bitmap, mScreenWidth, mScreenHeigth);
	                if(bm != null) imageView.setImageBitmap(bm);
	            }
		        final String imageUrl = imageList.get(0).getImagePath();
	            // The download runs on a plain thread because network I/O is not allowed on the UI
	            // thread. Each outcome posts one message: 1 with the bitmap, or 0 on a null decode
	            // or any exception.
	            new Thread(new Runnable() {
	                
	                @Override
	                public void run() {
	                    URLConnection con = null;
	                    InputStream in = null;
	                    try {
	                        URL imageURl = new URL(imageUrl);
	                        con = imageURl.openConnection();
	                        con.connect();
	                        in = con.getInputStream();
	                        Bitmap bm = BitmapFactory.decodeStream(in);
	                        if(bm != null) mHandler.sendMessage(mHandler.obtainMessage(1, bm));
	                        else mHandler.sendMessage(mHandler.obtainMessage(0));
	                    } catch (Exception e) {
	                        System.out.println("ActivityMessageLayout3 下载图片错误: " + e.toString());
	                        mHandler.sendMessage(mHandler.obtainMessage(0));
	                    } finally {
	                        if (in != null) {
	                            try { in.close(); } catch (Exception e) { }
	                        }
	                        if (con instanceof HttpURLConnection) ((HttpURLConnection) con).disconnect();
	                    }
	                }
	            }).start(); 
		    } else {
		        imageView.setVisibility(View.GONE);
		    }
		} else {
		    imageView.setVisibility(View.GONE);
		}
	}
	
	
}
