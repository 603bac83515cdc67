package com.netease.pris.hd.book.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.Window;

import com.netease.framework.ui.pay.BookPaymentFlow;
import com.netease.framework.ui.pay.PaymentObserver;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.hd.R;
import com.netease.pris.reader.page.ChapterInfo;

/**
 *  支付框
 */
public class BookPaymentDialog extends Dialog {
        
    /**
     * @param context
     * @param subscribe 需要购买的订阅
     * @param chapter  需要购买的目录
     * @param observer  购买的回调
     */
    public BookPaymentDialog(Context context, Subscribe subscribe, ChapterInfo chapter,
            PaymentObserver observer) {
        // The short form passes true for both single and isPayer.
        this(context, subscribe, chapter, observer, true, true);
    }
  
    /**
     * @param context
     * @param subscribe 需要购买的订阅
     * @param chapter  需要购买的目录
     * @param observer  购买的回调
     * @param single
     * @param isPayer
     */
    public BookPaymentDialog(Context context, Subscribe subscribe, ChapterInfo chapter,
            PaymentObserver observer, boolean single, boolean isPayer) {
        super(context, R.style.no_rounded_corner_dialog);
        this.context = context;
        dialog = this;
        // requestWindowFeature must run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        // All setters run before resetPending (onAttachedToWindow), so the views are built from the
        // subscription, the chapter, the flags and the observer.
        paymentView = new BookPaymentDialog$BookPaymentView(this, context);
        paymentView.setSubscribe(subscribe);
        paymentView.setBook(chapter);
        // single has no counterpart in the flow: every buy goes through its order steps (price, buy).
        paymentView.setDisplayMode(BookPaymentFlow.MODE_ORDER);
        paymentView.setCanPurchase(isPayer);
        paymentView.setFlowListener(observer);
                
        setContentView(paymentView);
        
        // A color of 0 makes the window background fully transparent. The size comes from dimens
        // and is set after the content.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getWindow().setLayout((int)getContext().getResources().getDimension(R.dimen.book_payment_dialog_width), (int)getContext().getResources().getDimension(R.dimen.book_payment_dialog_height));
    }
    
    @Override
    public void onAttachedToWindow() {
        // The flow hears its replies once on screen (BookPaymentFlow.onAttachedToWindow), so its
        // first request goes out from here.
        paymentView.resetPending();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){         
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is swallowed while the payment view cannot go back. Otherwise the default
            // handling runs and the dialog closes.
            if (!paymentView.isIdle()) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
    
    Context context;
    Dialog dialog;
    private BookPaymentDialog$BookPaymentView paymentView;
}
