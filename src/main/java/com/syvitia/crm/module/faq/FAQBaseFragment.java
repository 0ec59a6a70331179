/*
 * Base of the FAQ screens that builds their title menu. The menu view is inflated on the first
 * onCreateMenu and reused afterwards, and both buttons route taps through onClick to the
 * container's fragment switcher. After the menu is built, onCreateMenuFinish decides whether the
 * link shows, using two hooks that subclasses may override.
 */
package com.syvitia.crm.module.faq;

import android.view.LayoutInflater;
import android.view.View;

import com.syvitia.crm.R;
import com.syvitia.crm.common.component.fragment.IGGBaseMenuFragment;
import com.syvitia.crm.module.Constant;
import com.syvitia.crm.module.IGGContainerActivity;

/**
 * Base of the FAQ screens. Their title menu holds a search button, which opens the FAQ search, and
 * a link to the player's questions, shown unless VIP handling is on and the player is no VIP.
 */
public class FAQBaseFragment extends IGGBaseMenuFragment implements View.OnClickListener {

    private View menu;
    private View search;
    private View link;

    @Override
    public View onCreateMenu() {
        // Inflating only once keeps a single menu view and listener set across repeated calls;
        // search and link are null until this runs.
        if (menu == null) {
            menu = LayoutInflater.from(getActivity()).inflate(R.layout.igg_crm_menu_faq, null);
            search = menu.findViewById(R.id.tv_faq_search);
            link = menu.findViewById(R.id.tv_faq_link);
            search.setOnClickListener(this);
            link.setOnClickListener(this);
        }
        return menu;
    }

    @Override
    public void onCreateMenuFinish() {
        super.onCreateMenuFinish();
        // The link view must exist before visibility is set, so this waits until the menu has been
        // built.
        decideIfShowLink();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_faq_search) {
            IGGContainerActivity.SwitchFragmentHelper.shareInstance().gotoFAQSearch(this);
        }
        // A separate if rather than else-if; the two ids differ, so at most one branch runs.
        if (id == R.id.tv_faq_link) {
            IGGContainerActivity.SwitchFragmentHelper.shareInstance().gotoFAQQuestionList(this);
        }
    }

    /**
     * Requires onCreateMenu to have run, since search is assigned there.
     */
    public void showSearch() {
        search.setVisibility(View.VISIBLE);
    }

    public void hideSearch() {
        search.setVisibility(View.GONE);
    }

    public void decideIfShowLink() {
        // With the default hooks VIP handling is off, so the link always shows; a subclass that
        // turns VIP handling on and reports NO_VIP hides it.
        boolean show = !isEnableVIP() || vipType() != Constant.VIPType.NO_VIP;
        link.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    protected boolean isEnableVIP() {
        return false;
    }

    protected Constant.VIPType vipType() {
        return Constant.VIPType.PROFILE;
    }
}
