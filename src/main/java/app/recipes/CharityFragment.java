/*
 * Shows the charities in CheckoutSession.selectedCharities as a full-screen dialog list built by
 * SingleChoiceAdapter and fades the list in, or shows a "No data found" toast when that list is
 * empty. The back image and the apply button both call isAtEdge, which dismisses the dialog
 * captured in onStart. The static charityList is set to the newest view's list in onCreateView and
 * cleared in onDestroyView only while it still belongs to this view.
 */
package app.recipes;

import JavaClasses.ScrollEdgeCheck;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import app.cart.SingleChoiceAdapter;

import com.soltelio.choithramsnew.R;
import com.soltelio.choithramsnew.ViewPager_Activity;

import com.github.florent37.viewanimator.AnimationBuilder;
import com.github.florent37.viewanimator.ViewAnimator;

import fragments.CheckoutSession;

public class CharityFragment extends DialogFragment implements ScrollEdgeCheck{
    ImageView backButton;
    Button  applyButton;
    ViewPager_Activity activity4;
    /**
     * Static; refers to the list of the most recently created view while that view exists.
     */
    public static  ListView charityList;
    /**
     * Captured in onStart and null until then, so isAtEdge does nothing if it is called earlier.
     */
    Dialog dialog;


    /**
     * Always returns true; both buttons route through here, so apply closes the dialog just as
     * back does.
     */
    @Override
    public boolean isAtEdge() {
        if (dialog != null){

            dialog.dismiss();

        }
        return true;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view2 = getActivity().getLayoutInflater().inflate(R.layout.layout_charity, null, false);
        activity4 = (ViewPager_Activity)getActivity();

        charityList= view2.findViewById(R.id.listView);
        charityList.setNestedScrollingEnabled(true);
        backButton=(ImageView)view2.findViewById(R.id.img_back);
        applyButton=(Button)view2.findViewById(R.id.apply);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               isAtEdge();
            }
        });
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               isAtEdge();
            }
        });

        if(CheckoutSession.selectedCharities.size()>0)
        {
            SingleChoiceAdapter adapter = new SingleChoiceAdapter(activity4,CheckoutSession.selectedCharities );
            charityList.setAdapter(adapter);
            // Once the adapter is set, the list fades in with acceleration over 500 ms.
            AnimationBuilder swingBottomInAnimationAdapter = ViewAnimator.animate(charityList);
            swingBottomInAnimationAdapter.fadeIn();
            ViewAnimator animation = swingBottomInAnimationAdapter.accelerate();
            animation.duration(500);
            animation.start();

        }
        else
        {

            Toast.makeText(activity4,"No data found",Toast.LENGTH_SHORT).show();
        }

        return view2;
    }
    @Override
    public void onDestroyView() {
        View root = getView();
        // Another instance may have stored its own list in the static field since then; comparing
        // against this view's list keeps that newer reference from being cleared.
        if (charityList != null && root != null && root.findViewById(R.id.listView) == charityList) {
            charityList = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        dialog = getDialog();
        if (dialog != null) {
            // A white background plus MATCH_PARENT width and height make the dialog fill the
            // screen.
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.white);
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }
    }
}
