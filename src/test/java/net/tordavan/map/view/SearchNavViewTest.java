package net.tordavan.map.view;

import static org.junit.Assert.*;

import android.widget.RadioButton;

import net.tordavan.map.AppHarness;
import net.tordavan.map.MainActivity;
import net.tordavan.map.R;
import net.tordavan.map.RouteJobTest;
import net.tordavan.mapkit.views.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchNavViewTest {
    private MainActivity main;
    private SearchNavView form;

    /** Picks item of the start (or end) field's menu: 0 "使用我的位置", 1 "在地图上选取". */
    private void choose(int button, int item) {
        form.findViewById(button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, item, item);
    }

    private String search() {
        form.findViewById(R.id.find_route_button).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    private void pickOnMap(int button) {
        choose(button, 1);
        MapView map = (MapView) ((android.view.ViewGroup) main.findViewById(R.id.map_container)).getChildAt(0);
        RouteJobTest.tap(map, map.getWidth() / 2f, map.getHeight() / 2f);
    }

    /** The form's checks in their order, its own ends, the mode it resets to, the service's statuses. */
    @Test
    public void checksEndsThenAsksTheService() throws Exception {
        main = AppHarness.startMap();
        form = (SearchNavView) main.findViewById(R.id.search_nav_view);
        main.findViewById(R.id.btn_navigate).performClick();
        assertEquals("起点不能为空", search());
        form.startEdit.setText("天安门");
        assertEquals("终点不能为空", search());
        form.endEdit.setText("北京站");
        assertEquals("请选择起点", search());

        // "使用我的位置" takes the app's location, once there is one.
        choose(R.id.start_pick_icon, 0);
        assertEquals("未定位", ShadowToast.getTextOfLatestToast());
        CityJobTest.locate(main, 23.1291, 113.2644);
        choose(R.id.start_pick_icon, 0);
        assertEquals("我的位置", form.startEdit.getText().toString());
        assertEquals("请选择终点", search());
        // A swap takes the points along with the texts.
        form.findViewById(R.id.swap_button).performClick();
        assertEquals("我的位置", form.endEdit.getText().toString());
        assertEquals("请选择起点", search());
        form.findViewById(R.id.swap_button).performClick();

        // From Guangzhou to a point in Beijing; then between one point and itself.
        pickOnMap(R.id.end_pick_icon);
        search();
        assertTrue(AppHarness.idleUntil(() -> "不支持跨城市路线查询！".equals(ShadowToast.getTextOfLatestToast()), 10000));
        pickOnMap(R.id.start_pick_icon);
        search();
        assertTrue(AppHarness.idleUntil(() -> "输入错误！".equals(ShadowToast.getTextOfLatestToast()), 10000));

        // A new form starts in the default mode, checked as such.
        form.findViewById(R.id.pick_map_radio).performClick();
        form.findViewById(R.id.nav_close_button).performClick();
        main.findViewById(R.id.btn_navigate).performClick();
        assertEquals(1, form.mode);
        assertTrue(((RadioButton) form.findViewById(R.id.default_radio)).isChecked());
    }
}
