/*
 * Wraps IabHelper to sell consumable items and reports each outcome to the Unity object
 * "ZPurchase". Construction starts helper setup, and setup completion queries the inventory. The
 * inventory listener consumes the first owned gold SKU it finds. PurchaseId launches a purchase
 * flow, and the purchase listener consumes the item when its SKU matches the one last requested.
 * Both paths end in the consume listener, which sends PurchaseSuccess or PurchaseFailed. The host
 * activity must forward onActivityResult here so the helper can finish a purchase flow.
 */
package com.velnenix.PataponRevenge91;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.velnenix.util.IabHelper;
import com.velnenix.util.IabHelper.OnConsumeFinishedListener;
import com.velnenix.util.IabHelper.OnIabPurchaseFinishedListener;
import com.velnenix.util.IabHelper.QueryInventoryFinishedListener;
import com.velnenix.util.IabResult;
import com.velnenix.util.Inventory;
import com.velnenix.util.Purchase;
import com.unity3d.player.UnityPlayer;

public class BillingReceiver {
	/**
	 * Static, so all instances share it; each PurchaseId call overwrites it, and the purchase
	 * listener compares against the most recent requested ID.
	 */
	static String SKU_GAS="gas";
	IabHelper mHelper;	
	boolean mIsPremium=false;
	
	public BillingReceiver(final Context BillingContext)
	{		
		String base64EncodedPublicKey="YOUR_BASE64_ENCODED_PUBLIC_KEY";
		
		mHelper=new IabHelper(BillingContext,base64EncodedPublicKey);
		
		// Runs whether or not setup succeeded; the inventory query follows so that owned items not
		// yet consumed get consumed.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener(){
			public void onIabSetupFinished(IabResult result)
			{
				Log.w("Z","---------------onIabSetupFinished--------------");
				if(!result.isSuccess())
				{
					Log.w("Z","Problem setting up In-app Billing: " + result);
				}
				Log.w("Z","Finished:"+result);
				mHelper.queryInventoryAsync(mGotInventoryListener);
			}
		});
	}

	/**
	 * 10001 is the request code the purchase result comes back with, through onActivityResult and
	 * handleActivityResult.
	 */
	public void PurchaseId(Activity BillingPayActivity,String ID)
	{
		Log.w("Z","ID:"+ID);
		SKU_GAS=ID;
		mHelper.launchPurchaseFlow(BillingPayActivity,ID,10001,mPurchaseFinishedListener);
	}
	QueryInventoryFinishedListener MyFinishedListener = new QueryInventoryFinishedListener() {
	  @Override
	  public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
		  Log.d("Z", "Query inventory finished.");
		  if(result.isFailure())
		  {
		  }
	  }
	  };
	/**
	 * A failure sends PurchaseFailed. A success whose SKU equals SKU_GAS moves on to consumption,
	 * and only consumption reports success. A success for any other SKU sends no message.
	 */
	OnIabPurchaseFinishedListener mPurchaseFinishedListener=new OnIabPurchaseFinishedListener()
	{
			public void onIabPurchaseFinished(IabResult result,Purchase purchase)
			{
				Log.w("Z","onIabPurchaseFinished:");
				//对所有的商品都适用
				if(result.isFailure())
				{
					Log.w("Z","Error purchasing: " + result);
					UnityPlayer.UnitySendMessage("ZPurchase", "PurchaseFailed", "");//消耗品祛除失败
				}
				else if (purchase.getSku().equals(SKU_GAS))//在这里补充，如果购买的时其他商品，购买成功就为其充值
				{
					Log.w("Z","Purchase:"+SKU_GAS);
					mHelper.consumeAsync(purchase, mConsumeFinishedListener);			
				}
			}	
	};
	/**
	 * Shared by the purchase path and the inventory path, so consuming an item found in the
	 * inventory also sends PurchaseSuccess to Unity.
	 */
	OnConsumeFinishedListener mConsumeFinishedListener =new OnConsumeFinishedListener()
	{
		public void onConsumeFinished(Purchase purchase,IabResult result)
		{
			Log.w("Z","Consumption finished. Purchase: " + purchase + ", result: " + result);
			if(result.isSuccess())
			{
				Log.w("Z","Consumption successful. Provisioning.");
				UnityPlayer.UnitySendMessage("ZPurchase", "PurchaseSuccess", "");//消耗品祛除成功
			}
			else 
			{
				Log.w("Z","Error while consuming: " + result);	
				UnityPlayer.UnitySendMessage("ZPurchase", "PurchaseFailed", "");//消耗品祛除失败
			}	
			Log.w("Z","End consumption flow.");
		}
	};
	/**
	 * On failure it returns without sending any Unity message.
	 */
	QueryInventoryFinishedListener mGotInventoryListener=new QueryInventoryFinishedListener()
	{
		public void onQueryInventoryFinished(IabResult result,Inventory inventory)
		{
			Log.w("Z","Query inventory finished.");
			if(result.isFailure())
			{
				Log.w("Z","Failed to query inventory: "+ result);
				return;
			}
			Log.w("Z","Query inventory was successful.");
			//在这里设置物品，并为其充值
			Log.w("Z","User is "+(mIsPremium?"PREMIUM":"NOT PREMIUM"));
			String[] goldSkus={"com.velnenix.pataponrevenge.gold_0","com.velnenix.pataponrevenge.gold_1","com.velnenix.pataponrevenge.gold_2","com.velnenix.pataponrevenge.gold_3",
			                "com.velnenix.pataponrevengehd.gold_0","com.velnenix.pataponrevengehd.gold_1","com.velnenix.pataponrevengehd.gold_2","com.velnenix.pataponrevengehd.gold_3",
			                "com.velnenix.pataponrevengehd_0.gold_0","com.velnenix.pataponrevengehd_0.gold_1","com.velnenix.pataponrevengehd_0.gold_2","com.velnenix.pataponrevengehd_0.gold_3",
			                "com.velnenix.pataponrevengehd_1.gold_0","com.velnenix.pataponrevengehd_1.gold_1","com.velnenix.pataponrevengehd_1.gold_2","com.velnenix.pataponrevengehd_1.gold_3"};
			// The loop stops at the first owned SKU. For example, if gold_1 and gold_3 are both
			// owned, only gold_1 is consumed during this query.
			for(int i=0;i<goldSkus.length;i++)
			{
				if (inventory.hasPurchase(goldSkus[i]))
				{
					Log.w("Z","We have gas. Consuming it."+goldSkus[i]);
					mHelper.consumeAsync(inventory.getPurchase(goldSkus[i]), mConsumeFinishedListener);			
					break;
				}
			}			
			Log.w("Z","Initial inventory query finished; enabling main UI.");
		}		
	};
	
	/**
	 * Called from MainActivity.onActivityResult; the helper handles the result when it belongs to
	 * its pending purchase flow.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		Log.w("Z","onActivityResult("+requestCode+","+resultCode+","+data);
		if (mHelper.handleActivityResult(requestCode, resultCode, data)) { 
			Log.w("Z","onActivityResult handled by IABUtil.");
		}
	}
	
	/**
	 * After this call, PurchaseId and onActivityResult must not be used, because both call mHelper
	 * without a null check.
	 */
	public void Destroy(){
		if (mHelper != null) mHelper.dispose();
		mHelper = null;
	}
}
