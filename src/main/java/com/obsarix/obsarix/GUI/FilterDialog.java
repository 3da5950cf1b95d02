/*
 * Full-screen dialog that lets the user pick categories to filter by from seven chips. On opening,
 * it checks each chip whose text equals a category saved in UserLocalStore. The apply button and
 * the toolbar menu both save the checked chips' texts, ask MainFragment.mainFragment to update its
 * filter status, and close the dialog. The close icon dismisses without saving.
 */
package com.obsarix.obsarix.GUI;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import com.obsarix.obsarix.Logic.User;
import com.obsarix.obsarix.Logic.UserLocalStore;
import com.obsarix.obsarix.R;
import com.google.android.material.chip.Chip;

import java.util.ArrayList;
import java.util.List;

public class FilterDialog extends DialogFragment {

    public static String TAG = "FilterDialog";

    User currentUser;
    UserLocalStore userLocalStore;

    List<String> selectCategory = new ArrayList<>();
    List<Chip> categoryChips = new ArrayList<>();

    LinearLayout btn_apply;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The full-screen style is set here, before the dialog is created.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialogStyle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.filter_dialog_layout, container, false);

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_action_navigation_close);
        toolbar.setNavigationOnClickListener(v -> dismiss());
        toolbar.setTitle("Category filter");
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        toolbar.inflateMenu(R.menu.menu_filter);
        // Any toolbar menu item applies the filter, the same as the apply button.
        toolbar.setOnMenuItemClickListener(item -> {

            setCategory();
            dismiss();
            return true;
        });

        // Built from MainFragment's activity, so that fragment must exist before this dialog
        // opens.
        userLocalStore = new UserLocalStore(MainFragment.mainFragment.curActivity);

        categoryChips.add((Chip) view.findViewById(R.id.chip_item));
        categoryChips.add((Chip) view.findViewById(R.id.chip_item1));
        categoryChips.add((Chip) view.findViewById(R.id.chip_item2));
        categoryChips.add((Chip) view.findViewById(R.id.chip_item3));
        categoryChips.add((Chip) view.findViewById(R.id.chip_item4));
        categoryChips.add((Chip) view.findViewById(R.id.chip_item5));
        categoryChips.add((Chip) view.findViewById(R.id.chip_item6));

        // Must run after the chips are collected, because it checks them against the saved
        // categories.
        selectCategoryInit();

        btn_apply = view.findViewById(R.id.btn_apply);

        btn_apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCategory();
                dismiss();
            }
        });


        return view;
    }


    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Stretches the window to the full screen in both directions; this is done in onStart
            // because the dialog window exists by then.
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
            dialog.getWindow().setWindowAnimations(R.style.AppTheme_Slide);


        }
    }

    /**
     * Builds a fresh list from the checked chips in chip order and saves it, so an empty list is
     * saved when no chip is checked.
     */
    void setCategory() {
        selectCategory = new ArrayList<>();
        selectCategory.clear();
        for (Chip chip : categoryChips) {
            if (chip.isChecked()) {
                selectCategory.add(chip.getText().toString());
            }
        }

        userLocalStore.setCategory(selectCategory);
        MainFragment.mainFragment.FilterStatusUpdate();


    }

    /**
     * Matching uses the exact chip text; saved names with no matching chip are ignored, and no
     * chip is unchecked here.
     */
    void selectCategoryInit(){
        if (userLocalStore.getCategory() != null) {
            selectCategory.addAll(userLocalStore.getCategory());

            if (selectCategory != null) {
                for (Chip chip : categoryChips) {
                    for (String category : selectCategory) {
                        if (chip.getText().toString().equals(category)) {
                            chip.setChecked(true);
                        }

                    }

                }
            }
        }
    }

}
