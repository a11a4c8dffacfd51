/*
 * Shows the signed-in account and offers buttons that exercise SDK calls: sign-out, a test
 * purchase, a product query, a bug report and a store review prompt. onCreate fills the uid and
 * username fields from the starting intent's extras. Activity results go to the SDK first. Signing
 * out brings AppActivity back to the front.
 */
package com.dorbebex.idle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.bradanix.DorbeBexSDK;
import com.bradanix.billing.SkuDetails;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.javascript.AppActivity;

public class PassportActivity extends Activity {

    static final String TAG = "PassportActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_passport);

        Intent intent = getIntent();
        // getExtras returns null when the intent carries no extras, so this screen must be started
        // with a bundle. A missing "uid" shows as 0 and a missing "username" as empty text.
        Bundle bundle = intent.getExtras();
        TextView UID = findViewById(R.id.editUID);
        TextView Uname = findViewById(R.id.editUname);
        UID.setText("" + bundle.getInt("uid"));
        Uname.setText(bundle.getString("username"));
        Log.e(TAG, bundle.getInt("uid") + "////" + bundle.getString("username"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The SDK sees each result first. Only results it reports as not handled reach the base
        // class.
        if (!DorbeBexSDK.handleActivityResult(this, requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onLogoutClick(View view){
        DorbeBexSDK.signOut(PassportActivity.this);
        Log.d(TAG, ".signOut~~~~");

        // If AppActivity is already in this task, CLEAR_TOP closes the activities above it, this
        // screen included, instead of stacking a new copy.
        Intent resultIntent = new Intent(this,AppActivity.class);
        setResult(Activity.RESULT_OK,resultIntent);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(resultIntent);
    }

    public void onPayClick(View view){
    	// "android.test.purchased" is Google Play's static test product, which completes a
    	// purchase without charging.
    	DorbeBexSDK.payWithProductID(this, "android.test.purchased", "1", "mark",30, new DorbeBexSDK.PaymentListener() {
    		@Override
            public void onPayment(SkuDetails skuDetails) {
            	// A null SkuDetails is ignored without logging.
            	if( skuDetails!=null ){
            		Log.e("onPayment", skuDetails.toString());
            	}
            }
            @Override
            public void onCancel(){
            	Log.e("onCancel", "onCancel");
            }
        });
    }

    public void onBugReportClick(View view){
    	DorbeBexSDK.bugReport(this, "1", "gebilaowang", "2");
    }
    
    public void onQueryClick(final View view){
    	List<String> productIds = new ArrayList<String>();
    	productIds.add("android.test.purchased");
    	// The query asks for the same test product that onPayClick buys. The results arrive in the
    	// listener.
    	DorbeBexSDK.queryWithProducts(this, productIds, new DorbeBexSDK.ProductQueringListener() {
			@Override
			public void onQuery(List<SkuDetails> productslist) {
				Log.d("onQueryClick", productslist.toString());
			}
		});
    }

    public void onFeedClick(View view){
    }
    
    public void onUserCenterClick(View view){
    }
    
    public void onReviewClick(View view){
    	DorbeBexSDK.storeReview(this, new DorbeBexSDK.storeReviewListener() {
    		@Override
    		public void onClickRefuse() {
    		}

    		@Override
    		public void onClickReview() {
    		}

    		@Override
    		public void onClickWait() {
    		}
    	});
    }
}
