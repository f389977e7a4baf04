/*
 * Unity activity that bridges calls from Unity scripts to the NdCommplatform payment SDK,
 * MobclickAgent analytics, the update agent, BillingReceiver and a movie activity. Results go back
 * to Unity through UnitySendMessage to "ZPurchase". Payment runs in this order: Pay91 stores the
 * serial and goods id, logs in if needed, then Enter91Pay maps the goods id to a name and price
 * and posts ndUniPay. Check91PaySuccess queries an earlier order by its serial. Most SDK calls are
 * posted to the main looper.
 */
package com.velnenix.PataponRevenge91;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.AbsoluteLayout;
import android.widget.Toast;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.NdCommplatform;
import com.nd.commplatform.NdMiscCallbackListener;
import com.nd.commplatform.NdPageCallbackListener;
import com.nd.commplatform.OnInitCompleteListener;
import com.nd.commplatform.entry.NdAppInfo;
import com.nd.commplatform.entry.NdBuyInfo;
import com.nd.commplatform.gc.widget.NdToolBar;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.UUID;

public class MainActivity extends UnityPlayerActivity {
	
	private AbsoluteLayout layout;
	private NdToolBar toolBar;
	OnInitCompleteListener mOnInitCompleteListener;
	public BillingReceiver br;
	

	/**
	 * appId and appKey go into NdAppInfo at init; productId goes into every NdBuyInfo.
	 */
	public int appId = 110665;
	public String appKey = "YOUR_APP_KEY";
	String productId="YOUR_PRODUCT_ID";
	
	//淘米支付
	double price=0;
	/**
	 * serial and nowGoodId are stored by Pay91 so that the login callback can resume the payment
	 * with them.
	 */
	String serial;
	/**
	 * Kept in a field so the posted runnable and callbackCheckPay read the same serial; a second
	 * check before the callback replaces it.
	 */
	String checkSerial;
	int nowGoodId;
	/**
	 * Set in onCreate; the toasts and the SDK calls use ctx, which is this activity.
	 */
	static Context ctx;
	static Context ctxThis;
	@Override
	public void onCreate(Bundle bundle)
    {
		
		super.onCreate(bundle);
		// Init91SDK only posts its work to the main looper, which runs it after onCreate returns,
		// so ctx is already set when the SDK reads it.
		Init91SDK();
		ctx=this;
		// The application context of the current Unity activity is used by the update agent.
		ctxThis=UnityPlayer.currentActivity.getApplicationContext();
		UmengUpdateAgent.update(ctxThis);
		br=new BillingReceiver(this);
		Log.w("Z","---------ctx----------"+ctx);
	}
	
/**------------------------------------------91接口------------------------------------------*/
	/*初始化*/
	public void Init91SDK()
	{
		// Posting to the main looper makes the SDK calls run on the main thread whatever thread
		// called this method.
		Handler mHandler = new Handler(Looper.getMainLooper()); 
	    Runnable mRunnable = new Runnable() { 
	        @Override 
	        public void run() { 
	        	NdCommplatform.getInstance().ndSetScreenOrientation(4);
	            //添加初始化的回调函数
	     		mOnInitCompleteListener = new OnInitCompleteListener() {
	     			@Override
	     			protected void onComplete(int ndFlag) {
	     				
	     				// Flag 0 creates and shows the toolbar and sends InitState "true". Flag 1
	     				// shows a toast and sends "false". Any other flag sends nothing.
	     				switch (ndFlag) {
	     				case 0:
	     					toolBar = NdToolBar.create(MainActivity.this, 2);
	     					toolBar.show();
	     					//回调成功
	     					UnityPlayer.UnitySendMessage("ZPurchase","InitState","true");
	     					break;
	     				case 1:
	     					Toast.makeText(MainActivity.ctx, "91sdk初始化失败，请检测您的网络是否可用！", Toast.LENGTH_SHORT).show();
	     					//回调失败
	     					UnityPlayer.UnitySendMessage("ZPurchase","InitState","false");
	     					break;
	     				default:
	     					break;
	     				}				
	     			}
	     		};
	     		 
	     		//设置初始参数          
	     		NdAppInfo appInfo = new NdAppInfo();

	     		appInfo.setCtx(MainActivity.ctx);
	     		appInfo.setAppId(appId);
	     		appInfo.setAppKey(appKey);
	     		appInfo.setNdVersionCheckStatus(1); //1为开，不设置或0为关

	     		//SDK初始化      
	     		NdCommplatform.getInstance().ndInit(MainActivity.this, appInfo, mOnInitCompleteListener);
	     		Log.w("Unity","初始化91sdk");
	        }   
	    }; 
	            
	    mHandler.post(mRunnable); 
	    
		
	}
	
	/*漏单查询回调*/
	NdCallbackListener<Boolean> callbackCheckPay = new NdCallbackListener<Boolean>() {
		@Override
		public void callback(int  statusCode, Boolean isPay) 
		{
			switch(statusCode)
			{
			case 0:
				if (isPay)
				{ // 已支付
					Toast.makeText(MainActivity.ctx, "漏单处理，购买成功", Toast.LENGTH_SHORT).show();
					Log.w("Unity","漏单处理，购买成功:"+checkSerial);
					UnityPlayer.UnitySendMessage("ZPurchase","Check91PaySuccess","true");
				} 
				else 
				{ // 未支付
					Toast.makeText(MainActivity.ctx, "漏单处理，购买失败", Toast.LENGTH_SHORT).show();
					Log.w("Unity","漏单处理，购买失败:"+checkSerial);
					UnityPlayer.UnitySendMessage("ZPurchase","Check91PaySuccess","false");
				}
				break;
			case -19032: 
				Toast.makeText(MainActivity.ctx, "漏单处理", Toast.LENGTH_SHORT).show();
				Log.w("Unity","漏单处理，无此订单:"+checkSerial);
				UnityPlayer.UnitySendMessage("ZPurchase","Check91PaySuccess","false");
				break;
			default: 
				Log.w("Unity","漏单处理，查询失败:"+checkSerial);
				Toast.makeText(MainActivity.ctx, "漏单处理，查询失败", Toast.LENGTH_SHORT).show();
				UnityPlayer.UnitySendMessage("ZPurchase","Check91PaySuccess","false");
				break;
			}
		}
	};
	/**
	 * On flag 0 it resumes the payment with serial and nowGoodId, so Pay91 must have set them
	 * first. Flags -102 and -12 send PurchaseFailed; other flags send nothing.
	 */
	public void Login91()
	{
		Handler mHandler = new Handler(Looper.getMainLooper()); 
	    Runnable mRunnable = new Runnable() { 
	        @Override 
	        public void run() { 
	        	//登录
	    		NdCommplatform.getInstance().ndLogin(ctx,
	    		 new NdMiscCallbackListener.OnLoginProcessListener() {
	    		 
		    			

							@Override
							public void finishLoginProcess(int actionFlag) {
	    		 
	    				switch (actionFlag) {
						case 0:
							Toast.makeText(MainActivity.ctx, "登陆成功", Toast.LENGTH_SHORT).show();
							//然后直接进入淘米支付
	    					Enter91Pay(serial,nowGoodId);
							break;
						case -102:
							Toast.makeText(MainActivity.ctx, "登陆失败，请重新购买", Toast.LENGTH_SHORT).show();
							//回调购买失败
							UnityPlayer.UnitySendMessage("ZPurchase","PurchaseFailed","");
							break;
						case -12:
							Toast.makeText(MainActivity.ctx, "用户取消登录", Toast.LENGTH_SHORT).show();
							//回调购买失败
							UnityPlayer.UnitySendMessage("ZPurchase","PurchaseFailed","");
							break;
						default:
							
							break;
						}
								
							}
						});
	    		
	        }   
	    }; 
	            
	    mHandler.post(mRunnable); 
		
	}
	
	/*支付参数*/
	public void Pay91(String serials,int goodId)
	{
		// Stored before branching, because the login path reads these fields later from its
		// callback.
		serial=serials;
		price=2;
		nowGoodId=goodId;
		if(NdCommplatform.getInstance().isLogined())
		{
			//已登录进入淘米支付
			Enter91Pay(serials,goodId);
		}
		else
		{
			//未登陆则登录
			Login91();
		}
		
	}
	
	/*生成支付流水号*/
	public String Get91PaySerial()
	{
		// A new random UUID for each call, which gives each payment the unique serial that
		// NdBuyInfo requires.
		return UUID.randomUUID().toString();
	}
	
	/*进入淘米支付*/
	public void Enter91Pay(String serial,int goodId)
	{
		String name="";
		// For example, goodId 2 gives "5000金" at price 12. An id outside 0 to 7 keeps an empty
		// name and whatever price was set last.
		switch(goodId)
		{
			case 0:
				name="500金";
				price=2;
				break;
			case 1:
				name="2000金";
				price=6;
				break;
			case 2:
				name="5000金";
				price=12;
				break;
			case 3:
				name="8000金";
				price=18;
				break;
			case 4:
				name="5钻";
				price=3;
				break;
			case 5:
				name="10钻";
				price=6;
				break;
			case 6:
				name="20钻";
				price=10;
				break;
			case 7:
				name="45钻";
				price=20;
				break;
			default:
				break;
		}
		// Each payment gets its own process object, so its posted runnable reads its own buyInfo
		// rather than shared fields. The original price equals the price and the count is 1.
		Enter91PayProcess MyProcess = new Enter91PayProcess();
		MyProcess.buyInfo = new NdBuyInfo();
		MyProcess.buyInfo.setSerial(serial); // 此处设置虚拟货币流水号，必须唯一
		MyProcess.buyInfo.setProductId(productId);
		MyProcess.buyInfo.setProductName(name);
		MyProcess.buyInfo.setProductPrice(price);
		MyProcess.buyInfo.setProductOrginalPrice(price);
		MyProcess.buyInfo.setCount(1);
		MyProcess.buyInfo.setPayDescription("闪光的金币");
		
		MyProcess.serial=serial;
		
		MyProcess.Process();
		
	}
		
	class Enter91PayProcess
	{
		public NdBuyInfo buyInfo;
		public String serial;
		public int shopItemId;
		
		public void Process()
		{
			Handler mHandler = new Handler(Looper.getMainLooper()); 
		    Runnable mRunnable = new Runnable() { 
		        @Override 
		        public void run() { 
		        	//开始支付
		        	NdCommplatform.getInstance().ndUniPay(
		     		// 购买的商品信息
		     		buyInfo,
		     		// 当前activity
		     		MainActivity.ctx,
		     		// 消费完成的回调函数，参数是响应代码。0成功，其余失败
		     		new NdMiscCallbackListener.OnPayProcessListener() {
		     			@Override
		     			public void finishPayProcess(int statusCode){	
		     				// -18004 and -18003 send PurchaseFailed, 0 sends PurchaseSuccess, and
		     				// any other status sends nothing to Unity.
		     				switch(statusCode)
		     				{
			     				case -18004:
			     					Toast.makeText(MainActivity.ctx, "取消购买", Toast.LENGTH_LONG).show();// 取消购买
			     					//回调取消购买
			     					UnityPlayer.UnitySendMessage("ZPurchase","PurchaseFailed","");
			     					break;
			     				case -18003:
			     					Toast.makeText(MainActivity.ctx, "购买失败", Toast.LENGTH_LONG).show(); // 购买失败
			     					//回调购买失败
			     					UnityPlayer.UnitySendMessage("ZPurchase","PurchaseFailed","");
			     					break;
			     				case 0: 
			     					Toast.makeText(MainActivity.ctx, "购买成功", Toast.LENGTH_LONG).show();
			     					//回调购买成功
			     					UnityPlayer.UnitySendMessage("ZPurchase","PurchaseSuccess","");
			     					break;
		     				}
		     			}
		     		});
		        }   
		    }; 
		            
		    mHandler.post(mRunnable);        	
		}
	}

	/**
	 * Stores the serial before posting so the runnable queries it on the main thread; the result
	 * arrives in callbackCheckPay.
	 */
	public void Check91PaySuccess(String serial,int shopItemId)
	{
		checkSerial=serial;
		Handler mHandler = new Handler(Looper.getMainLooper()); 
	    Runnable mRunnable = new Runnable() { 
	        @Override 
	        public void run() { 
	        	NdCommplatform.getInstance().ndCheckPaySuccess(checkSerial, MainActivity.ctx, callbackCheckPay);
	        }   
	    }; 
	            
	    mHandler.post(mRunnable); 
	}
	
	/**
	 * Opens MoveActivity with both strings passed as the extras "ShowName" and "ShowIndex".
	 */
	public void ShowMovie(String ShowName,String ShowIndex){
		Log.w("Z",ShowName+","+ShowIndex);
		Intent intent=new Intent();
		
		Log.w("Z","0");
		intent.setClass(this,MoveActivity.class);
		Log.w("Z","1");
		intent.putExtra("ShowName",ShowName);
		Log.w("Z","2");
		intent.putExtra("ShowIndex",ShowIndex);
		Log.w("Z","3");
		startActivity(intent);
		Log.w("Z","4");
	}
/**------------------------------------------91接口------------------------------------------*/

	@Override
	protected void onPause() 
	{
		super.onPause();
		// The onPause and onResume calls to MobclickAgent are paired and use the same ctx.
		MobclickAgent.onPause(ctx);
	}
	@Override
	protected void onResume() 	
	{
		super.onResume();
		MobclickAgent.onResume(ctx);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarded so BillingReceiver's helper can complete a pending purchase flow.
		br.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	protected void onDestroy() {
		// The toolbar and init listener are released before super.onDestroy; the billing helper is
		// disposed after it.
		if (toolBar != null) {
			NdToolBar.clear();
			toolBar.recycle();
			toolBar = null;
		}
		if (mOnInitCompleteListener != null) {
			mOnInitCompleteListener.destroy();
		}
		super.onDestroy();
		br.Destroy();
	}
	
	/* 暂停 */
	public void PauseGame() 
	{
		// Runs on the UI thread; the pause completion callback does nothing.
		runOnUiThread(new Runnable() 
		{
			@Override
			public void run() 
			{
				NdCommplatform.getInstance().ndPause(
						new NdPageCallbackListener.OnPauseCompleteListener(MainActivity.this) 
						{
							@Override
							public void onComplete() {
							}
						});
			}
		});
	}
	/* 退出 */
	public void Exit91Page() 
	{
		runOnUiThread(new Runnable() 
		{
			@Override
			public void run() 
			{
				// When the exit page completes, ExitGame is sent to Unity.
				NdCommplatform.getInstance().ndExit(
						new NdPageCallbackListener.OnExitCompleteListener(MainActivity.this)
						{
							@Override
							public void onComplete() 
							{
								UnityPlayer.UnitySendMessage("ZPurchase","ExitGame","");
							}
						});
			}
		});
	}
	
}
