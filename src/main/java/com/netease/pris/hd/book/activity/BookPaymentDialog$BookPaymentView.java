/*
 * Drives a book purchase dialog as a series of stages, each rendered by reconfiguring one inflated
 * payment layout. resetPending inflates that layout, stores its child views in fields, registers
 * this object as their click listener and then calls the inherited restart. Each create*View
 * override changes the visibility and text of those shared child views and returns the same
 * rootView, so whatever one stage hides or relabels stays that way until a later stage changes it.
 * Confirm clicks call the inherited advance, cancel dismisses the host dialog, and the full-price
 * box toggles multi-buy.
 */
package com.netease.pris.hd.book.activity;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.netease.framework.ThemeHelper;
import com.netease.framework.ui.pay.BookPaymentFlow;
import com.netease.pris.sync.BookProgress;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.reader.page.ChapterInfo;
import com.netease.pris.hd.R;

public class BookPaymentDialog$BookPaymentView extends BookPaymentFlow implements View.OnClickListener {
        /**
         * Root of the inflated book_payment layout. It and the child fields below stay null until
         * resetPending runs, and every create*View method and click handler dereferences them.
         */
        View rootView;
        TextView titleView;
        TextView nameView;
        View loadingLayout;
        TextView descView;
        CheckBox fullPriceCheckBox;
        Button confirmButton;
        Button cancelButton;
        /**
         * Owning dialog. Its context supplies theme colours, and its dialog field is the window
         * dismissed on cancel and in finishFlow.
         */
        final BookPaymentDialog dialog;

        /**
         * Each constructor hands its arguments to the matching BookPaymentFlow constructor and
         * keeps the owner. No layout is inflated here, so resetPending must still be called.
         */
        public BookPaymentDialog$BookPaymentView(BookPaymentDialog dialog, Context context) {
            super(context);
            this.dialog = dialog;
        }

        public BookPaymentDialog$BookPaymentView(BookPaymentDialog dialog, Context context, AttributeSet attrs) {
            super(context, attrs);
            this.dialog = dialog;
        }

        public BookPaymentDialog$BookPaymentView(BookPaymentDialog dialog, Context context, AttributeSet attrs,
                int defStyle) {
            super(context, attrs, defStyle);
            this.dialog = dialog;
        }

        /**
         * Maps a result code to the message resource shown by createFailureView. Codes grouped in
         * one case share a message, and any code not listed falls to the unknown-error string. For
         * example, 682 yields str_error_have_free and 999 yields str_error_unkown.
         */
        private int errorToStringRes(int errCode) {
            switch (errCode) {
            case 0:
                return R.string.net_disconnected_retry_later;
            case 4:
            case 684:
            case 685:
            case 691:
            case 693:
                return R.string.str_error_have_delete;
            case 3:
            case 682:
            case 683:
                return R.string.str_error_have_free;
            case 2:
            case 680:
            case 681:
                return R.string.str_error_have_buy;
            case 686:
            case 690:
                return R.string.str_error_please_wait;
            default:
                return R.string.str_error_unkown;
            }
        }

        /**
         * Enables or disables a button and sets its text colour from the theme to match, so a
         * disabled button also looks disabled. A null button is ignored.
         */
        private void setButtonEnabled(Button button, boolean enabled) {
            if (button != null) {
                button.setEnabled(enabled);
                if (enabled) {
                    button.setTextColor(ThemeHelper.getInstance(dialog.context)
                            .getColor(R.color.book_btn_text_color));
                } else {
                    button.setTextColor(ThemeHelper.getInstance(dialog.context)
                            .getColor(R.color.book_btn_text_color_disable));
                }
            }
        }

        // Binds the child views of the inflated layout.
        private void onPurchaseFinished() {
            titleView = (TextView) rootView.findViewById(R.id.title);
            nameView = (TextView) rootView.findViewById(R.id.name);
            loadingLayout = rootView.findViewById(R.id.loading_layout);
            descView = (TextView) rootView.findViewById(R.id.desc);
            fullPriceCheckBox = (CheckBox) rootView
                    .findViewById(R.id.full_price);
            confirmButton = (Button) rootView.findViewById(R.id.confirm);
            cancelButton = (Button) rootView.findViewById(R.id.cancel);
        }

        // Registers this view as click listener of the check box and buttons.
        private void showFailure() {
            fullPriceCheckBox.setOnClickListener(this);
            confirmButton.setOnClickListener(this);
            cancelButton.setOnClickListener(this);
        }

        /**
         * Single-message stage: hides the name and gives both the title and the confirm label the
         * add-to-cart string. Buttons and other views keep whatever visibility earlier stages
         * left.
         */
        @Override
        protected View createSimpleView(Subscribe book, ChapterInfo chapter) {
            nameView.setVisibility(View.GONE);
            titleView.setText(R.string.book_add_to_cart_title);
            descView.setText(R.string.book_vip_chapter_tip);
            confirmButton.setText(R.string.book_add_to_cart_title);
            return rootView;
        }

        /**
         * Must run before any stage view is built, because the create*View methods dereference the
         * bound fields. The layout is inflated, the children are bound and listeners are
         * registered before restart is called. Calling this again replaces the old view tree with
         * a fresh one.
         */
        public void resetPending() {
            // Inflated without a parent. The tree is only handed out as the return value of the
            // create*View methods.
            rootView = ((LayoutInflater) getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE)).inflate(
                    R.layout.book_payment, null);
            onPurchaseFinished();
            showFailure();
            restart();
        }

        /**
         * Informational stage with the confirm button hidden and cancel relabelled, so the only
         * action left is cancel, which dismisses the dialog.
         */
        @Override
        protected View createDoneView() {
            titleView.setText(R.string.str_warm_prompt);
            descView.setText(R.string.book_toc_update_catalog);
            rootView.findViewById(R.id.divider_line)
                    .setVisibility(View.VISIBLE);
            confirmButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setText(R.string.odv_cancel_down);
            return rootView;
        }

        /**
         * First stage: shows the title, the name and the loading indicator, and disables confirm.
         * createOrderView enables confirm again only when pay info is present.
         */
        @Override
        protected View createInitialView(Subscribe book, ChapterInfo chapter) {
            titleView.setText(R.string.str_buy);
            // Type 2 books always show the book title. Otherwise the chapter title is shown,
            // falling back to the book title when no chapter is given.
            if (book.getBookType() == 2) {
                nameView.setText(book.getTitle());
            } else {
                if (chapter != null) {
                    nameView.setText(chapter.title);
                } else {
                    nameView.setText(book.getTitle());
                }
            }
            nameView.setVisibility(View.VISIBLE);
            descView.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.loading).setVisibility(View.VISIBLE);
            confirmButton.setVisibility(View.VISIBLE);
            confirmButton.setText(R.string.bt_ok);
            setButtonEnabled(confirmButton, false);
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setText(R.string.cancle);
            return rootView;
        }

        @Override
        protected View createOrderView(Subscribe book, ChapterInfo chapter) {
            rootView.findViewById(R.id.loading).setVisibility(View.GONE);
            BookProgress progress = getPayInfo();
            // Without pay info the spinner is still hidden but confirm is not enabled here, so it
            // keeps the state the previous stage left.
            if (progress != null) {
                TextView chapterPriceView = (TextView) rootView
                        .findViewById(R.id.price);
                chapterPriceView.setVisibility(View.VISIBLE);
                if (book.getBookType() == 2) {
                    int price = progress.getCount(book.getUid());
                    int dotValue = progress.getIndex(book.getUid());
                    // The price shown is getIndex when positive, otherwise getCount. For example,
                    // getIndex 0 with getCount 30 shows 30, while getIndex 20 shows 20.
                    int value = dotValue > 0 ? dotValue : price;
                    chapterPriceView.setText(String.valueOf(value));
                } else {
                    if (chapter != null) {
                        int price = progress.getCount(chapter.chapterId);
                        int dotValue = progress.getIndex(chapter.chapterId);
                        int value = dotValue > 0 ? dotValue : price;
                        chapterPriceView.setText(String.valueOf(value));

                        // Fills the literal %1$s placeholder with sumValues by plain string
                        // replacement, not String.format. Any other placeholder in the resource
                        // stays as written.
                        String str = getResources().getString(
                                R.string.str_full_book_price).replace("%1$s",
                                String.valueOf(progress.sumValues()));
                        fullPriceCheckBox.setText(str);
                        fullPriceCheckBox.setVisibility(View.VISIBLE);
                    } else {
                        // With no chapter, a selection summary is shown instead: getTotalCount
                        // goes into the HTML string and the price field shows sumValues.
                        TextView chapterSum = (TextView) rootView
                                .findViewById(R.id.chapterSum);
                        chapterSum.setText(Html.fromHtml(getResources()
                                .getString(R.string.str_selected_chapter)
                                .replace("%1$s",
                                        String.valueOf(progress.getTotalCount()))));
                        chapterSum.setVisibility(View.VISIBLE);
                        chapterPriceView.setText(String.valueOf(progress
                                .sumValues()));
                    }
                }
                setButtonEnabled(confirmButton, true);
            }
            return rootView;
        }

        /**
         * Ends the flow by dismissing the host window. A null dialog is skipped.
         */
        @Override
        protected void finishFlow() {
            if (dialog.dialog != null) {
                dialog.dialog.dismiss();
            }
        }

        /**
         * While paying, both buttons and the divider are hidden, so nothing can be confirmed or
         * cancelled until another stage view is built.
         */
        @Override
        protected View createPayView(Subscribe book, ChapterInfo chapter) {
            nameView.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.GONE);
            descView.setVisibility(View.VISIBLE);
            descView.setText(R.string.str_paying);
            rootView.findViewById(R.id.divider_line).setVisibility(View.GONE);
            confirmButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
            return rootView;
        }

        /**
         * Recharge prompt. The balance message appears only when pay info exists, and both buttons
         * are shown, with confirm enabled and relabelled for recharging.
         */
        @Override
        protected View createRechargeView(Subscribe book, ChapterInfo chapter) {
            titleView.setText(R.string.str_warm_prompt);
            BookProgress progress = getPayInfo();
            if (progress != null) {
                String str = getResources().getString(
                        R.string.str_account_balance).replace("%1$s",
                        String.valueOf(progress.getPosition()));
                CharSequence text = Html.fromHtml(str);
                descView.setText(text);
                // LinkMovementMethod makes links in the HTML balance text respond to taps. Without
                // it they would render but do nothing.
                descView.setMovementMethod(LinkMovementMethod.getInstance());
                descView.setVisibility(View.VISIBLE);
            }
            loadingLayout.setVisibility(View.GONE);
            rootView.findViewById(R.id.divider_line)
                    .setVisibility(View.VISIBLE);
            setButtonEnabled(confirmButton, true);
            confirmButton.setVisibility(View.VISIBLE);
            confirmButton.setText(getResources().getString(
                    R.string.str_immediately_recharge));
            cancelButton.setText(R.string.str_i_kown);
            cancelButton.setVisibility(View.VISIBLE);
            return rootView;
        }

        /**
         * Failure stage: the message comes from errorToStringRes applied to getResultCode.
         */
        @Override
        protected View createFailureView(Subscribe book, ChapterInfo chapter) {
            titleView.setText(R.string.str_warm_prompt);
            int errCode = getResultCode();
            descView.setText(errorToStringRes(errCode));
            descView.setVisibility(View.VISIBLE);
            nameView.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.GONE);
            // Only 686 and 690 offer a retry: confirm becomes restart-buy next to an acknowledging
            // cancel. Every other code shows one acknowledge button, but it is still the confirm
            // button, so clicking it also calls advance.
            if (errCode == 686
                    || errCode == 690) {
                confirmButton.setText(R.string.str_restart_buy);
                cancelButton.setText(R.string.str_i_kown);
                confirmButton.setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.VISIBLE);
            } else {
                confirmButton.setText(R.string.str_i_kown);
                confirmButton.setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.GONE);
            }
            setButtonEnabled(confirmButton, true);
            rootView.findViewById(R.id.divider_line)
                    .setVisibility(View.VISIBLE);
            return rootView;
        }

        @Override
        protected View createSuccessView(Subscribe book, ChapterInfo chapter) {
            titleView.setText(R.string.str_pay_success);
            BookProgress progress = getPayInfo();
            if (progress != null) {
                // getLength fills %1$s and getPosition fills %2$s in the HTML summary. Without pay
                // info the description keeps its earlier text but is still made visible.
                String tmpStr = getResources()
                        .getString(R.string.str_sum_pay)
                        .replace("%1$s", String.valueOf(progress.getLength()))
                        .replace("%2$s", String.valueOf(progress.getPosition()));
                descView.setText(Html.fromHtml(tmpStr));
            }
            descView.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.GONE);
            rootView.findViewById(R.id.divider_line)
                    .setVisibility(View.VISIBLE);
            confirmButton.setVisibility(View.VISIBLE);
            confirmButton.setText(R.string.str_i_kown);
            cancelButton.setVisibility(View.GONE);
            return rootView;
        }

        /**
         * Dispatches on view id, so only the check box and the two buttons registered in
         * showFailure reach a branch. Clicks from any other id are ignored.
         */
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
            case R.id.confirm:
                advance();
                break;
            case R.id.cancel:
                if (dialog.dialog != null) {
                    dialog.dialog.dismiss();
                }
                break;
            // Multi-buy follows the box's checked state after the click: true when it is checked
            // and false when it is cleared.
            case R.id.full_price:
                if (fullPriceCheckBox.isChecked()) {
                    setMultiBuy(true);
                } else {
                    setMultiBuy(false);
                }
                break;
            }
        }
    }
