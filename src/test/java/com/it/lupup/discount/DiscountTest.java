/*
 * Runs the Discounts tab of MainActivity under Robolectric against the AppServer on AppHost.PORT,
 * and checks DiscountHolder.setDiscounts directly. openDiscounts signs a user up and opens the
 * main screen while discount.php is held back, so the list is built before the reply; the tests
 * then switch between list and map, pull to refresh, open details, re-create the activity or drop
 * the connection. Static state is shared across tests: Utils._location, Utils._bMapState,
 * Utils._objPersonInfo, the DiscountHolder singleton and mainScreen; tearDown resets only the
 * location and the map flag. The helper current finds the screen inside DiscountContainer, and
 * cardsShown waits for the grid to finish laying out.
 */
package com.it.lupup.discount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.it.lupup.Accounts;
import com.it.lupup.Activity.InviteFriendsActivity;
import com.it.lupup.Activity.MainActivity;
import com.it.lupup.AppHost;
import com.it.lupup.CustomWidget.pulltorefresh.library.PullToRefreshGridView;
import com.it.lupup.Fragment.Discount.DiscountContainer;
import com.it.lupup.Fragment.Discount.DiscountDetail;
import com.it.lupup.Fragment.Discount.DiscountList;
import com.it.lupup.Helper.DiscountHolder;
import com.it.lupup.Model.DiscountInfo;
import com.it.lupup.Model.FriendInfo;
import com.it.lupup.R;
import com.it.lupup.Utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import lupup.server.AppServer;

/**
 * The Discounts tab (page 1 of the main screen): the list, the list/map switch, the map and the
 * detail, run as a user does against the server stand-in, and DiscountHolder's filter rules.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscountTest {

    @After
    public void tearDown() {
        // Reset so the next test starts with no location and the list chosen, since listOrMap
        // checks _bMapState against the shown view.
        Utils._location = null;
        Utils._bMapState = false;
    }

    @Test
    public void listShowsTheUsersDiscountsAndPullRefreshes() throws Exception {
        // What MainActivity loaded shows as soon as the tab is shown, with no List press.
        MainActivity main = openDiscounts("Ben", "M", 30, "Corner Coffee", "Grill House");
        // Both of Ben's discounts show as cards, in reply order.
        GridView grid = cardsShown(main, 2);
        assertEquals(Arrays.asList("Corner Coffee|Two coffees for the price of one", "Grill House|10% off dinner"), cards(grid));
        final ImageView logo = (ImageView) grid.getChildAt(0).findViewById(R.id.id_discount_item_img);
        AppHost.waitFor(() -> logo.getDrawable() != null);
        // The logo counts as loaded once its address is in the image loader's memory cache.
        assertTrue(loaded(Utils._serverDiscount + "logo1.png"));

        // The user is older now: a pull asks discount.php again and the grid follows the reply.
        AppServer server = AppServer.start(AppHost.PORT);
        // The count before the pull, so the pull's own post can be checked alone.
        int posts = server.requests("discount.php").size();
        // At age 50 only Grill House passes the holder's age range, which the grid then follows.
        Utils._objPersonInfo.setFriendAge("50");
        AppHost.pull(main.findViewById(R.id.id_discount_list));
        AppHost.waitFor(() -> grid.getChildCount() == 1);
        assertEquals(posts + 1, server.requests("discount.php").size());
        assertEquals(Arrays.asList("Grill House|10% off dinner"), cards(grid));
    }

    @Test
    public void listOrMapChoiceIsKeptWhenTheTabIsShownAgain() {
        MainActivity main = openDiscounts("Cara", "F", 25, "Bay Yoga", "Juice Bar");
        final View grid = main.findViewById(R.id.id_discount_list);
        final View map = main.findViewById(R.id.google_map);
        ViewPager pager = (ViewPager) main.findViewById(R.id.container);

        // Map hides the grid, shows the map and sets Utils._bMapState.
        main.findViewById(R.id.id_btn_discount_map).performClick();
        assertShown(grid, map, true);
        // Leaving the tab hides the map; coming back shows it again, because the choice is kept.
        pager.setCurrentItem(0);
        AppHost.waitFor(() -> map.getVisibility() == View.GONE);
        pager.setCurrentItem(1);
        AppHost.waitFor(() -> map.getVisibility() == View.VISIBLE);
        assertShown(grid, map, true);

        // After List the same round trip keeps the grid shown.
        main.findViewById(R.id.id_btn_discount_list).performClick();
        pager.setCurrentItem(0);
        pager.setCurrentItem(1);
        AppHost.settle(300);
        assertShown(grid, map, false);
    }

    @Test
    public void mapShowsTheUserAndEachDiscountOnceAndItsInfoWindowOpensTheDetail() {
        Location here = new Location("network");
        here.setLatitude(37.41);
        here.setLongitude(-122.07);
        // Set before sign-up, so the map places the user's own marker and centres its camera here.
        Utils._location = here;
        MainActivity main = openDiscounts("Dana", "F", 45, "Garden Books", "Juice Bar");
        ViewPager pager = (ViewPager) main.findViewById(R.id.container);

        // The map that was built before discount.php answered shows each discount once the tab is
        // shown; showing the tab again, List, a pull and Map add no second marker.
        main.findViewById(R.id.id_btn_discount_map).performClick();
        final GoogleMap shown = ((MapView) main.findViewById(R.id.google_map)).getMap();
        // Three markers: the user's and one per discount.
        AppHost.waitFor(() -> shown.getMarkers().size() == 3);
        pager.setCurrentItem(0);
        pager.setCurrentItem(1);
        AppServer server = AppServer.start(AppHost.PORT);
        // The pull must post discount.php once more, yet the map ends with no second marker for
        // any discount.
        int posts = server.requests("discount.php").size();
        main.findViewById(R.id.id_btn_discount_list).performClick();
        AppHost.pull(main.findViewById(R.id.id_discount_list));
        AppHost.waitFor(() -> server.requests("discount.php").size() == posts + 1);
        AppHost.settle(300);
        main.findViewById(R.id.id_btn_discount_map).performClick();
        pager.setCurrentItem(0);
        pager.setCurrentItem(1);
        AppHost.settle(300);
        assertEquals(3, shown.getMarkers().size());
        // Marker 1 is the first discount, so its info window opens Garden Books.
        shown.clickInfoWindow(shown.getMarkers().get(1));
        AppHost.waitFor(() -> current(main) instanceof DiscountDetail && current(main).getView() != null);
        assertEquals("Garden Books", AppHost.text(current(main).getView(), R.id.id_discount_detail_name));

        // The list made on Back has every discount too.
        main.findViewById(R.id.id_discount_detail_back).performClick();
        AppHost.waitFor(() -> current(main) instanceof DiscountList && current(main).getView() != null);
        // List rebuilds the cards from the held discounts; a card's action opens its detail.
        showList(main, 2).getChildAt(0).findViewById(R.id.id_discount_item_action).performClick();
        AppHost.waitFor(() -> current(main) instanceof DiscountDetail);
        main.findViewById(R.id.id_discount_detail_back).performClick();
        AppHost.waitFor(() -> current(main) instanceof DiscountList && current(main).getView() != null);
        main.findViewById(R.id.id_btn_discount_map).performClick();

        // Taken from the newly shown list's view, so this is a new map, not the one checked above.
        final GoogleMap map = ((MapView) current(main).getView().findViewById(R.id.google_map)).getMap();
        AppHost.waitFor(() -> map.getMarkers().size() == 3);
        // Camera and marker 0 sit on the user's location; markers 1 and 2 follow the discounts in
        // holder order.
        assertPosition(37.41, -122.07, map.getCameraTarget());
        List<Marker> markers = map.getMarkers();
        assertPosition(37.41, -122.07, markers.get(0).getPosition());
        assertPosition(37.4200, -122.0900, markers.get(1).getPosition());
        assertPosition(37.4270, -122.0850, markers.get(2).getPosition());

        map.clickInfoWindow(markers.get(2));
        // The info window view reuses the card layout's name and description fields.
        View card = map.getInfoWindowView();
        assertEquals("Juice Bar", AppHost.text(card, R.id.id_discount_item_name));
        assertEquals("Free smoothie upgrade", AppHost.text(card, R.id.id_discount_item_description));
        AppHost.waitFor(() -> current(main) instanceof DiscountDetail && current(main).getView() != null);
        assertEquals("Juice Bar", AppHost.text(current(main).getView(), R.id.id_discount_detail_name));
    }

    @Test
    public void detailShowsTheDiscountReportsTheViewAndBackReturns() throws Exception {
        MainActivity main = openDiscounts("Eve", "F", 25, "Bay Yoga", "Juice Bar");
        showList(main, 2).getChildAt(1).findViewById(R.id.id_discount_item_action).performClick();
        AppHost.waitFor(() -> current(main) instanceof DiscountDetail && current(main).getView() != null);

        View detail = current(main).getView();
        assertEquals("Juice Bar", AppHost.text(detail, R.id.id_discount_detail_name));
        assertEquals("Free smoothie upgrade", AppHost.text(detail, R.id.id_discount_detail_description));
        assertEquals("Show this code when you order", AppHost.text(detail, R.id.id_discount_detail_redeem));
        // The barcode number is shown as text beside its image.
        assertEquals("100000000005", AppHost.text(detail, R.id.id_discount_detail_barcode));
        final ImageView logo = (ImageView) detail.findViewById(R.id.id_discount_detail_logo);
        final ImageView barcode = (ImageView) detail.findViewById(R.id.id_discount_detail_barcode_img);
        AppHost.waitFor(() -> logo.getDrawable() != null && barcode.getDrawable() != null);
        assertTrue(loaded(Utils._serverDiscount + "logo5.png"));
        assertTrue(loaded(Utils._serverDiscount + "barcode5.png"));

        final AppServer server = AppServer.start(AppHost.PORT);
        // Opening a detail posts one sendPromoReport with the user's email, the discount id and a
        // date written as digits in the pattern yyyy-MM-dd HH:mm.
        AppHost.waitFor(() -> server.requests("sendPromoReport.php").size() == 1);
        Map<String, String> report = server.requests("sendPromoReport.php").get(0);
        assertEquals(Utils._objPersonInfo.getFriendEmail(), report.get("email"));
        assertEquals("5", report.get("promo"));
        assertTrue(report.get("date"), report.get("date").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));

        main.findViewById(R.id.id_discount_detail_back).performClick();
        AppHost.waitFor(() -> current(main) instanceof DiscountList && current(main).getView() != null);
        final GridView grid = ((PullToRefreshGridView) current(main).getView().findViewById(R.id.id_discount_list)).getRefreshableView();
        // Back rebuilds the grid with both cards.
        AppHost.waitFor(() -> grid.getChildCount() == 2);
    }

    @Test
    public void detailAndItsListOutliveTheScreensRecreation() {
        MainActivity main = openDiscounts("Gail", "F", 25, "Bay Yoga", "Juice Bar");
        showList(main, 2).getChildAt(1).findViewById(R.id.id_discount_item_action).performClick();
        AppHost.waitFor(() -> current(main) instanceof DiscountDetail && current(main).getView() != null);

        // The OS re-creates the screen, as on a rotation: the detail stays, and its Back and the
        // list's cards reach the new container.
        MainActivity again = mainScreen.recreate().get();
        AppHost.waitFor(() -> current(again) instanceof DiscountDetail && current(again).getView() != null);
        assertEquals("Juice Bar", AppHost.text(current(again).getView(), R.id.id_discount_detail_name));
        again.findViewById(R.id.id_discount_detail_back).performClick();
        AppHost.waitFor(() -> current(again) instanceof DiscountList && current(again).getView() != null);
        // A card in the re-created list still opens its own detail.
        cardsShown(again, 2).getChildAt(0).findViewById(R.id.id_discount_item_action).performClick();
        AppHost.waitFor(() -> current(again) instanceof DiscountDetail && current(again).getView() != null);
        assertEquals("Bay Yoga", AppHost.text(current(again).getView(), R.id.id_discount_detail_name));
    }

    @Test
    public void listBuiltOfflineFillsOnAPullOnceTheConnectionIsBack() {
        MainActivity main = Accounts.signUpToMain("Finn", "M", 30);
        ViewPager pager = (ViewPager) main.findViewById(R.id.container);
        // Moves without the smooth scroll, which ends only on the frames drawn here.
        pager.setCurrentItem(4, false);
        // Far enough from page 1 that the Discounts screen loses its view or its fragment.
        AppHost.waitFor(() -> current(main) == null || current(main).getView() == null);

        // The connection drops while the user swipes back, so the list's view is made offline.
        ConnectivityManager manager = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        // The list's view is built while there is no network, as page 2 brings page 1 back.
        shadowOf(manager).setActiveNetworkInfo(null);
        pager.setCurrentItem(2, false);
        AppHost.waitFor(() -> current(main) instanceof DiscountList && current(main).getView() != null);
        shadowOf(manager).setActiveNetworkInfo(network);
        pager.setCurrentItem(1, false);
        // The discounts MainActivity loaded are still held, though the offline list did not show
        // them.
        AppHost.waitFor(() -> DiscountHolder.getInstance().getDiscounts().size() == 2);
        final DiscountInfo loaded = DiscountHolder.getInstance().getDiscounts().get(0);
        AppHost.pull(main.findViewById(R.id.id_discount_list));
        // The pull's reply has landed once the holder has new entries.
        AppHost.waitFor(() -> DiscountHolder.getInstance().getDiscounts().size() == 2 && DiscountHolder.getInstance().getDiscounts().get(0) != loaded);
        assertEquals(Arrays.asList("Corner Coffee|Two coffees for the price of one", "Grill House|10% off dinner"), cards(cardsShown(main, 2)));
    }

    @Test
    public void holderKeepsOnlyTheUsersGenderLetterAndAgeRangeBothEndsIncluded() throws Exception {
        // For F at 30: 1 and 4 differ only in the case of "Female" and "female", and only 1 is
        // kept, so case counts; 2 keeps 30 to 30; 3 is male; 5 starts at 31; 6 ends at 29.
        person("F", "30");
        DiscountHolder.getInstance().setDiscounts(reply("success",
                entry(1, "Female", 18, 40), entry(2, "F", 30, 30), entry(3, "Male", 18, 40),
                entry(4, "female", 18, 40), entry(5, "F", 31, 40), entry(6, "F", 18, 29)));
        assertEquals(Arrays.asList(1, 2), ids());

        // For M at 18: 7 keeps an upper bound of 18, 8 starts at 19, and 1 is female.
        person("M", "18");
        DiscountHolder.getInstance().setDiscounts(reply("success",
                entry(1, "Female", 18, 40), entry(3, "Male", 18, 40), entry(7, "M", 10, 18), entry(8, "M", 19, 60)));
        assertEquals(Arrays.asList(3, 7), ids());
    }

    @Test
    public void holderIsEmptiedByFailOrBadJsonAndStopsAtAMissingKey() throws Exception {
        person("F", "30");
        DiscountHolder.getInstance().setDiscounts(reply("success", entry(1, "F", 18, 40)));
        // A "fail" code empties the list the earlier reply filled.
        DiscountHolder.getInstance().setDiscounts(reply("fail", entry(1, "F", 18, 40)));
        assertEquals(new ArrayList<Integer>(), ids());

        DiscountHolder.getInstance().setDiscounts(reply("success", entry(1, "F", 18, 40)));
        // A body that is not JSON also empties it.
        DiscountHolder.getInstance().setDiscounts("<html>Server error</html>");
        assertEquals(new ArrayList<Integer>(), ids());

        // A kept entry without its redeem text ends the list there; a dropped one is not read.
        JSONObject noRedeem = entry(2, "F", 18, 40);
        noRedeem.remove("redeem");
        JSONObject noName = entry(3, "M", 18, 40);
        noName.remove("name");
        // 1 and 4 are kept; noName is male and dropped unread; noRedeem is kept, so reading stops
        // there and 5 is never reached.
        DiscountHolder.getInstance().setDiscounts(reply("success", entry(1, "F", 18, 40), noName, entry(4, "F", 18, 40), noRedeem, entry(5, "F", 18, 40)));
        assertEquals(Arrays.asList(1, 4), ids());
    }

    // ---- helpers ----

    /** The main screen that openDiscounts started, so that a test can have the OS re-create it. */
    private static ActivityController<MainActivity> mainScreen;

    /**
     * Signs a user up and skips to the main screen, whose discount list is built before
     * discount.php answers, as on a slow network; then waits for the discounts MainActivity loads
     * and swipes to the Discounts tab.
     */
    private static MainActivity openDiscounts(String name, String gender, int age, String... names) {
        // Holder names must match in this order, as filtered for this user.
        final List<String> expected = Arrays.asList(names);
        InviteFriendsActivity invite = Accounts.signUp(name, Accounts.email(name), gender, age);
        MainActivity main;
        // The server stand-in answers under its own lock, so holding it keeps discount.php waiting.
        synchronized (AppServer.start(AppHost.PORT)) {
            invite.findViewById(R.id.id_invite_friends_activity_skip).performClick();
            // Skip starts MainActivity; the started intent is then built with setup, which
            // creates, starts and resumes it.
            AppHost.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
            mainScreen = Robolectric.buildActivity(MainActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
            main = mainScreen.get();
            AppHost.waitFor(() -> current(main) instanceof DiscountList && current(main).getView() != null);
            // Lets the main looper finish the list's first layout before discount.php is let
            // through.
            AppHost.settle(200);
        }
        AppHost.waitFor(() -> {
            List<String> held = new ArrayList<>();
            for (DiscountInfo info : DiscountHolder.getInstance().getDiscounts()) {
                held.add(info.getName());
            }
            return held.equals(expected);
        });
        ((ViewPager) main.findViewById(R.id.container)).setCurrentItem(1);
        AppHost.settle(200);
        return main;
    }

    /** Presses List (which re-reads the loaded discounts) and waits for the grid's new cards. */
    private static GridView showList(MainActivity main, int count) {
        // Pressed on the shown screen's view, so it reaches whichever container is current.
        current(main).getView().findViewById(R.id.id_btn_discount_list).performClick();
        return cardsShown(main, count);
    }

    /** Waits until the grid shown in the tab has laid out that many cards. */
    private static GridView cardsShown(MainActivity main, int count) {
        final GridView grid = ((PullToRefreshGridView) current(main).getView().findViewById(R.id.id_discount_list)).getRefreshableView();
        // Counting only after layout, so the child count matches the adapter.
        AppHost.waitFor(() -> !grid.isLayoutRequested() && grid.getChildCount() == count);
        return grid;
    }

    /** The screen shown in the Discounts tab's container. */
    private static Fragment current(MainActivity main) {
        for (Fragment page : main.getSupportFragmentManager().getFragments()) {
            if (page instanceof DiscountContainer) {
                // The container's child manager holds the list, map or detail screen.
                return page.getChildFragmentManager().findFragmentById(R.id.id_discount_container);
            }
        }
        // null when the Discounts page has no fragment, as on page 4.
        return null;
    }

    private static List<String> cards(GridView grid) {
        List<String> cards = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            View card = grid.getChildAt(i);
            // Each card reads as "name|description".
            cards.add(AppHost.text(card, R.id.id_discount_item_name) + "|" + AppHost.text(card, R.id.id_discount_item_description));
        }
        return cards;
    }

    /**
     * Whether the image loader puts the address's bitmap in its memory cache within a while. The
     * main thread is held meanwhile: each layout pass of the list drops the logo and loads it again.
     */
    private static boolean loaded(String url) throws InterruptedException {
        // Gives up after 15000 ms, checking every 10 ms.
        long end = System.currentTimeMillis() + 15000;
        while (MemoryCacheUtils.findCachedBitmapsForImageUri(url, ImageLoader.getInstance().getMemoryCache()).isEmpty()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(10);
        }
        return true;
    }

    private static void assertShown(View grid, View map, boolean bMap) {
        // Checks the views and the kept flag together, so a flag left out of step with the screen
        // also fails.
        assertEquals(bMap ? View.GONE : View.VISIBLE, grid.getVisibility());
        assertEquals(bMap ? View.VISIBLE : View.GONE, map.getVisibility());
        assertEquals(bMap, Utils._bMapState);
    }

    private static void assertPosition(double lat, double lng, LatLng position) {
        // A tolerance of 1e-9 lets coordinates that went through the map round-trip still match.
        assertEquals(lat, position.latitude, 1e-9);
        assertEquals(lng, position.longitude, 1e-9);
    }

    private static void person(String gender, String age) {
        // Replaces the shared person that the holder filters by.
        Utils._objPersonInfo = new FriendInfo();
        Utils._objPersonInfo.setGender(gender);
        Utils._objPersonInfo.setFriendAge(age);
    }

    private static List<Integer> ids() {
        List<Integer> ids = new ArrayList<>();
        for (DiscountInfo info : DiscountHolder.getInstance().getDiscounts()) {
            ids.add(info.getId());
        }
        return ids;
    }

    private static String reply(String code, JSONObject... entries) throws Exception {
        // A reply whose "code" and "discount" array setDiscounts reads.
        return new JSONObject().put("code", code).put("discount", new JSONArray(Arrays.asList(entries))).toString();
    }

    private static JSONObject entry(int id, String gender, int minAge, int maxAge) throws Exception {
        // Every field comes from the id: entry 2 has name "Offer 2", logo "logo2.png", lat 39.0
        // and lng -124.0.
        return new JSONObject().put("id", id).put("minAge", minAge).put("maxAge", maxAge).put("gender", gender)
                .put("name", "Offer " + id).put("summary", "Summary " + id).put("barcode", "code" + id)
                .put("imgBarcode", "barcode" + id + ".png").put("logo", "logo" + id + ".png")
                .put("redeem", "Redeem " + id).put("lat", 37.0 + id).put("lng", -122.0 - id);
    }
}
