/*
 * Builds the gift card landing menu by inflating one row per label string straight into a given
 * ViewGroup, rather than serving rows to a list view. Callers set the labels with appendData,
 * optionally a click listener, and the ScrollView, then call createView. Every row reports its
 * position to the OnItemClickListener when tapped. The last row also gets an arrow and an
 * order-by-phone panel that expands or collapses with a height animation and scrolls the
 * ScrollView to the bottom once open. That panel offers a phone call through a confirmation dialog
 * that logs an analytics event before dialing.
 */
package com.talrino.mobile.thecapitalgrille.ui.adapters;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.appsflyer.AppsFlyerLib;
import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.dialog.CommonPopupDialog;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;
import com.talrino.mobile.thecapitalgrille.util.TalrinoAnalyticUtils;
import com.talrino.mobile.thecapitalgrille.util.PermissionsUtil;

import java.util.HashMap;
import java.util.List;

public class GiftCardLandingAdapter {

    private List<String> giftCardList;
    private Context mContext;
    private OnItemClickListener giftCardLandingAdapterListener;
    private ScrollView giftCardScrollView;

    public GiftCardLandingAdapter(Context context) {
        mContext = context;
    }

    /**
     * Replaces the labels wholesale; createView reads this list, so this must be called first.
     */
    public void appendData(List<String> giftCardList) {
        this.giftCardList = giftCardList;
    }

    public void setOnItemClickListener(OnItemClickListener adapterListener) {
        this.giftCardLandingAdapterListener = adapterListener;
    }

    public void setScrollView(ScrollView giftCardScrollView) {
        this.giftCardScrollView = giftCardScrollView;
    }

    private Context getContext() {
        return mContext;
    }

    private Object getItem(int position) {
        return giftCardList.get(position);
    }

    private int getCount() {
        return giftCardList.size();
    }

    /**
     * create list view from gift card data
     *
     * @param rootView - parent the group view
     */

    public void createView(ViewGroup rootView) {
        // Rows are added after whatever rootView already holds; an empty list adds nothing.
        if (!giftCardList.isEmpty()) {
            for (int i = 0; i < giftCardList.size(); i++) {

                View view = LayoutInflater.from(mContext).inflate(R.layout.gift_card_item_landing_fragment, rootView, false);
                final GiftCardsLandingHolder giftCardsLandingHolder = new GiftCardsLandingHolder();

                giftCardsLandingHolder.name = (TextView) view.findViewById(R.id.menu_name);
                giftCardsLandingHolder.arrowImage = (ImageView) view.findViewById(R.id.arrow_image);
                giftCardsLandingHolder.gcItemLayout = (LinearLayout) view.findViewById(R.id.gc_landing_item_layout);
                giftCardsLandingHolder.orderByPhoneLayout = (LinearLayout) view.findViewById(R.id.order_by_phone_layout);
                giftCardsLandingHolder.phoneLayout = (LinearLayout) view.findViewById(R.id.phone_layout);
                // The phone row's spoken description fills the order phone number into the
                // talk_dial_phone_number format string.
                giftCardsLandingHolder.phoneLayout.setContentDescription(String.format(mContext.getResources().getString(R.string.talk_dial_phone_number), mContext.getResources().getString(R.string.order_gift_card_phone_number)));
                view.setTag(giftCardsLandingHolder);

                String data = (String) getItem(i);
                giftCardsLandingHolder.name.setText(data);
                // Only the last label gets the arrow and the phone panel behavior, so whichever
                // label comes last carries the phone option.
                if (i == getCount() - 1) {
                    giftCardsLandingHolder.arrowImage.setVisibility(View.VISIBLE);
                    setActionOrderByPhone(giftCardsLandingHolder);
                } else {
                    giftCardsLandingHolder.arrowImage.setVisibility(View.GONE);
                }

                // A final copy of the loop index, since the anonymous listener cannot capture the
                // changing loop variable.
                final int finalPosition = i;

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (giftCardLandingAdapterListener != null) {
                            giftCardLandingAdapterListener.onItemClick(finalPosition);
                        }
                    }
                });

                // The spoken name is the label followed by its spoken hint, for example "Check
                // Balance, " plus the talk_gift_card_balance string; an unmatched label is read
                // twice.
                giftCardsLandingHolder.name.setContentDescription(data+ ", "+ getContentDescription((String)giftCardsLandingHolder.name.getText()));
                rootView.addView(view);
            }
        }
    }

    /**
     * Matches the exact English menu labels and returns the spoken hint for each; any other label
     * comes back unchanged.
     */
    public String getContentDescription (String holderName){
        switch (holderName){
            case "Buy eGift Cards":
                return mContext.getResources().getString(R.string.talk_buy_gift_card);
            case "Gift Cards By Mail":
                return mContext.getResources().getString(R.string.talk_buy_card_mail);
            case "Order Gift Cards By Phone":
                return mContext.getResources().getString(R.string.talk_order_by_phone);
            case "Check Balance":
                return mContext.getResources().getString(R.string.talk_gift_card_balance);
            case "Order Status":
                return mContext.getResources().getString(R.string.talk_order_status);
        }
        return holderName;
    }

    private void setActionOrderByPhone(final GiftCardsLandingHolder holder) {
        // Tapping the row header toggles the phone panel, while tapping the phone line inside it
        // opens the call dialog.
        holder.gcItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                expandOrCollapse(holder.orderByPhoneLayout, holder.arrowImage);
            }
        });

        holder.phoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                makePhoneCall();
            }
        });
    }

    private void expandOrCollapse(final View viewToExpandOrCollapse, ImageView arrowImage) {
        // The panel's visibility decides the direction. The arrow turns to 180 degrees when
        // opening and on to 360, the same angle as 0, when closing.
        if (viewToExpandOrCollapse.getVisibility() == View.GONE) {
            expand(viewToExpandOrCollapse);
            arrowImage.animate().rotation(180).start();
        } else {
            collapse(viewToExpandOrCollapse);
            arrowImage.animate().rotation(360).start();
        }

    }

    private void expand(final View v) {
        // The panel is measured for its full height, then shrunk to 1 pixel before it becomes
        // visible, so the animation can grow it from almost nothing.
        v.measure(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // targetHeight is in pixels, and the duration below divides it by density to keep a pace
        // of 1 dp per ms: 300 pixels at density 2 gives 150 ms.
        final int targetHeight = v.getMeasuredHeight();
        v.getLayoutParams().height = 1;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Each frame sets the height to the target times the elapsed fraction. At the end
                // it switches to wrap content so later content changes can resize the panel.
                v.getLayoutParams().height = CommonUtils.getCompareFloatValue(interpolatedTime, 1) ? LinearLayout.LayoutParams.WRAP_CONTENT : (int) (targetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // 1dp/ms
        a.setDuration((int) (targetHeight / v.getContext().getResources().getDisplayMetrics().density));
        a.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The scroll is posted so it runs after the final layout pass. ScrollView clamps
                // the offset, so scrolling to its bottom edge lands at the end of its content, and
                // the panel's phone text is then announced for accessibility. setScrollView must
                // have been called before any expand.
                giftCardScrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        giftCardScrollView.scrollTo(0, giftCardScrollView.getBottom());
                        CommonUtils.sendAccessibilityEvent(giftCardScrollView, mContext.getString(R.string.order_gift_card_by_phone_text));
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        v.startAnimation(a);
    }

    private void collapse(final View v) {
        // Starts from the last measured height and shrinks linearly to zero at the same 1 dp per
        // ms pace. At the end the panel is hidden rather than left at zero height, which lets the
        // visibility check in expandOrCollapse see it as closed.
        final int initialHeight = v.getMeasuredHeight();
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (CommonUtils.getCompareFloatValue(interpolatedTime, 1)) {
                    v.setVisibility(View.GONE);
                } else {
                    v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // 1dp/ms
        a.setDuration((int) (initialHeight / v.getContext().getResources().getDisplayMetrics().density));
        v.startAnimation(a);
    }

    private void makePhoneCall() {
        // The dialog has no title, shows the phone number as its message, and offers call and
        // cancel buttons.
        String number = getContext().getString(R.string.order_gift_card_phone_number);
        String call = getContext().getResources().getString(R.string.call);
        String cancel =  getContext().getResources().getString(R.string.cancel_text);

        final CommonPopupDialog dialog = new CommonPopupDialog(mContext);
        dialog.setOnPositiveButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The analytics event goes to both the app's analytics helper and AppsFlyer before
                // the call is attempted, so it is logged even when the call does not start.
                HashMap<String, Object> params = new HashMap<>();
                params.put("tcg.gcServiceCall.From", "Gift Cards");
                params.put("tcg.gcServiceCall.Number", getContext().getString(R.string.order_gift_card_phone_number));
                TalrinoAnalyticUtils.setActionAnalyticWithParam("Gift Card Call Customer Service", params);
                AppsFlyerLib.getInstance().trackEvent(mContext,
                        "Gift Card Call Customer Service", params);

                startCall();
                dialog.dismiss();
            }
        });
        dialog.setOnNegativeButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.createDialog(null, number, call, cancel, true);
        dialog.show();
    }

    private void startCall() {
        Intent intent = new Intent(Intent.ACTION_CALL);
        // The call URI is the rest_find_tel_numb string followed by the order phone number.
        intent.setData(Uri.parse(getContext().getResources().getString(R.string.rest_find_tel_numb) + getContext().getString(R.string.order_gift_card_phone_number)));
        // ACTION_CALL dials directly and needs the CALL_PHONE permission; without it, a settings
        // dialog is shown instead of the call.
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            getContext().startActivity(intent);
        } else {
            PermissionsUtil.getUtil().showSettingsDialog(mContext, Manifest.permission.CALL_PHONE);
        }
    }

    /**
     * Views of one landing row, kept in the row's tag.
     */
    private class GiftCardsLandingHolder {
        TextView name;
        ImageView arrowImage;
        LinearLayout gcItemLayout;
        LinearLayout orderByPhoneLayout;
        LinearLayout phoneLayout;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
