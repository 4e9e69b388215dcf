/*
 * Drives the main screen from tests as a user would. start prepares the device and launches the
 * main activity. page turns the library's view pager and finds the child fragment by the tag its
 * pager adapter gives each page. row scrolls a RecyclerView so the holder at a position exists.
 * menu, confirm, cancel and select act on the latest popup, dialog or action-mode bar that
 * Robolectric's shadows record. Each action except start ends with Host.settle, so callers can
 * read the screen right after it.
 */
package ac.themusicplayer.pro;

import ac.themusicplayer.pro.activities.MainActivity;
import ac.themusicplayer.pro.fragments.MainFragment;

import android.support.v4.app.Fragment;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import static org.robolectric.Shadows.shadowOf;

/**
 * What a user does on the main screen, for the tests.
 */
public final class Screen {

    public static MainActivity start() throws Exception {
        // Host.device runs before Host.launch, the same order the tests use when they call these
        // two directly.
        Host.device();
        return (MainActivity) Host.launch();
    }

    /**
     * Turns the library to the page and returns it.
     */
    public static Fragment page(MainActivity activity, int page) {
        MainFragment main = (MainFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(MainFragment.class.getSimpleName());
        main.getViewPager().setCurrentItem(page);
        Host.settle();
        // FragmentPagerAdapter tags each page it creates as "android:switcher:<pager
        // id>:<position>". The page exists only once the settle has let the pager build it.
        return main.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + page);
    }

    public static View row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for a position with no laid-out holder, so
        // the list is scrolled and settled first.
        list.scrollToPosition(position);
        Host.settle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    public static void click(View view) {
        view.performClick();
        Host.settle();
    }

    /**
     * Opens the popup menu behind the view and picks the item.
     */
    public static void menu(View anchor, int itemId) {
        // The click is expected to show a PopupMenu. The listener is then called directly with the
        // item looked up by id, rather than tapping inside the popup.
        anchor.performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
        Host.settle();
    }

    /**
     * The latest dialog must be a MaterialDialog, or the cast fails.
     */
    public static void confirm() {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        Host.settle();
    }

    public static void cancel() {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        Host.settle();
    }

    /**
     * Long-presses the first row, taps the others, and picks the item from the action mode's bar.
     */
    public static void select(RecyclerView list, int itemId, int... rows) {
        // rows must hold at least one position. The long-press starts the selection, and each
        // later tap adds a row, so select(albums, id, 0) selects only row 0.
        row(list, rows[0]).performLongClick();
        for (int i = 1; i < rows.length; i++) {
            row(list, rows[i]).performClick();
        }
        // Every ActionMenuView child of the action mode bar is asked to perform itemId.
        ViewGroup bar = (ViewGroup) list.getRootView().findViewById(R.id.action_mode_bar);
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof ActionMenuView) {
                ((ActionMenuView) bar.getChildAt(i)).getMenu().performIdentifierAction(itemId, 0);
            }
        }
        Host.settle();
    }
}
