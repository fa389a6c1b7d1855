/*
 * Shows an empty-state screen with a grid of two menu cells. When the view is created, loadGrid
 * builds a My Ono cell and an Explore cell. Each cell gets weighted grid layout parameters and is
 * added to the grid. Tapping either cell finishes the hosting activity and posts the matching page
 * value on the shared event bus.
 */
package net.bribenor.app.print;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.bribenor.app.R;
import net.bribenor.app.bus.BusEvents;
import net.bribenor.app.bus.BusProvider;
import net.bribenor.app.menu.MenuManager;
import net.bribenor.app.menu.MenuView;
import net.bribenor.app.menu.model.MenuModelSimple;

public class NoModelsFragment extends Fragment {

    /**
     * Tag a host can use when adding this fragment by tag.
     */
    public static final String TAG = NoModelsFragment.class.getSimpleName();

    private Listener mCallback;

    public static NoModelsFragment newInstance() {
        // The arguments bundle is empty; this screen takes no input values.
        Bundle args = new Bundle();
        NoModelsFragment fragment = new NoModelsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void setListener(Listener listener) {
        mCallback = listener;
    }

    public interface Listener {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_printing_empty, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    /**
     * Looks up the grid in the inflated layout and fills it; this must run after onCreateView has
     * returned the view.
     */
    private void initViews(View view) {

        GridLayout gridLayout = (GridLayout) view.findViewById(R.id.grid_layout_print);
        loadGrid(gridLayout);
    }

    private void loadGrid(GridLayout gridLayout) {
        MenuManager menuManager = MenuManager.getInstance(getContext());

        menuManager.getMenuViewsCell();


        // Built in CELL presentation mode with a localized label and icon, matching the other cell
        // so the two render alike.
        MenuView menuMyOlo = new MenuView(getContext(), new MenuModelSimple(getContext().getString(R.string.menu_my_ono), R.drawable.myono), MenuView.PresentationMode.CELL);
        setMenuParams(menuMyOlo);
        menuMyOlo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish only schedules the end of the activity, so the bus event below is still
                // posted during this same click.
                getActivity().finish();
                BusProvider.getInstance().post(BusEvents.PageEnum.MY_ONO);
            }
        });

        // addView throws if a view already has a parent, so the cell is detached from any parent
        // before it is added.
        if ((menuMyOlo.getParent())!= null)
            ((ViewGroup)(menuMyOlo.getParent())).removeView(menuMyOlo);

        gridLayout.addView(menuMyOlo);

        MenuView menuExplore = new MenuView(getContext(), new MenuModelSimple(getContext().getString(R.string.menu_explore), R.drawable.explore), MenuView.PresentationMode.CELL);
        setMenuParams(menuExplore);
        menuExplore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
                // Same pattern as the My Ono cell, with a different page value posted.
                BusProvider.getInstance().post(BusEvents.PageEnum.EXPLORE);
            }
        });

        if ((menuExplore.getParent())!= null)
            ((ViewGroup)(menuExplore.getParent())).removeView(menuExplore);

        // Cells are added in order, so My Ono takes the first grid position and Explore the next.
        gridLayout.addView(menuExplore);

    }

    private void setMenuParams(MenuView menuView) {

        // A weight of 1 in both the row and column specs lets the two cells share the grid's spare
        // space equally. FILL gravity then stretches each cell over its area, starting from its
        // wrapped content size.
        GridLayout.LayoutParams param = new GridLayout.LayoutParams(GridLayout.spec(GridLayout.UNDEFINED, 1f),
                GridLayout.spec(GridLayout.UNDEFINED, 1f));
        param.setGravity(Gravity.FILL);
        param.width = GridLayout.LayoutParams.WRAP_CONTENT;
        param.height = GridLayout.LayoutParams.WRAP_CONTENT;

        menuView.setLayoutParams(param);
    }
}
