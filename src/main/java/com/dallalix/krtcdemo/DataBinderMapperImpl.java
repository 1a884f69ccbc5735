/*
 * Resolves data-binding classes for the app's 15 layouts. getDataBinder maps an R.layout id to a
 * local number 1 to 15 through INTERNAL_LAYOUT_ID_LOOKUP, then checks that the root view carries
 * the matching "layout/<name>_0" tag before building that layout's BindingImpl. getLayoutId works
 * the other way, from tag to R.layout id, through InnerLayoutIdLookup. Unknown ids give null or 0
 * so the caller can fall back to the base adapters mapper returned by collectDependencies. The two
 * tables must list the same layouts and tags, or a tag could resolve to a layout the switch cannot
 * bind.
 */
package com.dallalix.krtcdemo;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dallalix.krtcdemo.databinding.ActivityLiveBindingImpl;
import com.dallalix.krtcdemo.databinding.ActivityMainBindingImpl;
import com.dallalix.krtcdemo.databinding.ActivityRoleBindingImpl;
import com.dallalix.krtcdemo.databinding.ActivitySettingBindingImpl;
import com.dallalix.krtcdemo.databinding.DeviceinfoitemBindingImpl;
import com.dallalix.krtcdemo.databinding.DialogAudioandvideoBindingImpl;
import com.dallalix.krtcdemo.databinding.DialogCurrentDeviceSelectBindingImpl;
import com.dallalix.krtcdemo.databinding.DialogDeviceSelectBindingImpl;
import com.dallalix.krtcdemo.databinding.DialogIncomingdialogBindingImpl;
import com.dallalix.krtcdemo.databinding.DialogSelectBindingImpl;
import com.dallalix.krtcdemo.databinding.DialogStartCameraTestBindingImpl;
import com.dallalix.krtcdemo.databinding.DialogStartMicTestBindingImpl;
import com.dallalix.krtcdemo.databinding.DimensionItemBindingImpl;
import com.dallalix.krtcdemo.databinding.ProgressLayoutBindingImpl;
import com.dallalix.krtcdemo.databinding.PublishitemBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local ids run 1 to 15, one per layout; 0 is kept free because SparseIntArray.get returns 0 for
   * a missing key.
   */
  private static final int LAYOUT_ACTIVITYLIVE = 1;

  private static final int LAYOUT_ACTIVITYMAIN = 2;

  private static final int LAYOUT_ACTIVITYROLE = 3;

  private static final int LAYOUT_ACTIVITYSETTING = 4;

  private static final int LAYOUT_DEVICEINFOITEM = 5;

  private static final int LAYOUT_DIALOGAUDIOANDVIDEO = 6;

  private static final int LAYOUT_DIALOGCURRENTDEVICESELECT = 7;

  private static final int LAYOUT_DIALOGDEVICESELECT = 8;

  private static final int LAYOUT_DIALOGINCOMINGDIALOG = 9;

  private static final int LAYOUT_DIALOGSELECT = 10;

  private static final int LAYOUT_DIALOGSTARTCAMERATEST = 11;

  private static final int LAYOUT_DIALOGSTARTMICTEST = 12;

  private static final int LAYOUT_DIMENSIONITEM = 13;

  private static final int LAYOUT_PROGRESSLAYOUT = 14;

  private static final int LAYOUT_PUBLISHITEM = 15;

  /**
   * R.layout ids are large generated numbers, so this sparse array maps each one down to the small
   * local id the switch uses.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(15);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.dallalix.krtcdemo.R.layout.activity_live, LAYOUT_ACTIVITYLIVE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.dallalix.krtcdemo.R.layout.activity_main, LAYOUT_ACTIVITYMAIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.dallalix.krtcdemo.R.layout.activity_role, LAYOUT_ACTIVITYROLE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.dallalix.krtcdemo.R.layout.activity_setting, LAYOUT_ACTIVITYSETTING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.dallalix.krtcdemo.R.layout.deviceinfoitem, LAYOUT_DEVICEINFOITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.dallalix.krtcdemo.R.layout.dialog_audioandvideo, LAYOUT_DIALOGAUDIOANDVIDEO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.dallalix.krtcdemo.R.layout.dialog_current_device_select, LAYOUT_DIALOGCURRENTDEVICESELECT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.dallalix.krtcdemo.R.layout.dialog_device_select, LAYOUT_DIALOGDEVICESELECT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.dallalix.krtcdemo.R.layout.dialog_incomingdialog, LAYOUT_DIALOGINCOMINGDIALOG);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.dallalix.krtcdemo.R.layout.dialog_select, LAYOUT_DIALOGSELECT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.dallalix.krtcdemo.R.layout.dialog_start_camera_test, LAYOUT_DIALOGSTARTCAMERATEST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.dallalix.krtcdemo.R.layout.dialog_start_mic_test, LAYOUT_DIALOGSTARTMICTEST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.dallalix.krtcdemo.R.layout.dimension_item, LAYOUT_DIMENSIONITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.dallalix.krtcdemo.R.layout.progress_layout, LAYOUT_PROGRESSLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.dallalix.krtcdemo.R.layout.publishitem, LAYOUT_PUBLISHITEM);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // An id not in the table gives 0, which fails the > 0 test. Example: R.layout.activity_main
    // gives 2, lands in LAYOUT_ACTIVITYMAIN and, with tag "layout/activity_main_0", returns an
    // ActivityMainBindingImpl.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // A known layout with an untagged root throws rather than returning null, because the tag is
      // the only check of which variant was inflated.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Each case accepts only its own layout's _0 tag; any other, such as
      // "layout/activity_main_1" under LAYOUT_ACTIVITYMAIN, throws IllegalArgumentException naming
      // the received tag.
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYLIVE: {
          if ("layout/activity_live_0".equals(tag)) {
            return new ActivityLiveBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_live is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYMAIN: {
          if ("layout/activity_main_0".equals(tag)) {
            return new ActivityMainBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_main is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYROLE: {
          if ("layout/activity_role_0".equals(tag)) {
            return new ActivityRoleBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_role is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSETTING: {
          if ("layout/activity_setting_0".equals(tag)) {
            return new ActivitySettingBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_setting is invalid. Received: " + tag);
        }
        case  LAYOUT_DEVICEINFOITEM: {
          if ("layout/deviceinfoitem_0".equals(tag)) {
            return new DeviceinfoitemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for deviceinfoitem is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGAUDIOANDVIDEO: {
          if ("layout/dialog_audioandvideo_0".equals(tag)) {
            return new DialogAudioandvideoBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_audioandvideo is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGCURRENTDEVICESELECT: {
          if ("layout/dialog_current_device_select_0".equals(tag)) {
            return new DialogCurrentDeviceSelectBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_current_device_select is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGDEVICESELECT: {
          if ("layout/dialog_device_select_0".equals(tag)) {
            return new DialogDeviceSelectBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_device_select is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGINCOMINGDIALOG: {
          if ("layout/dialog_incomingdialog_0".equals(tag)) {
            return new DialogIncomingdialogBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_incomingdialog is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGSELECT: {
          if ("layout/dialog_select_0".equals(tag)) {
            return new DialogSelectBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_select is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGSTARTCAMERATEST: {
          if ("layout/dialog_start_camera_test_0".equals(tag)) {
            return new DialogStartCameraTestBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_start_camera_test is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGSTARTMICTEST: {
          if ("layout/dialog_start_mic_test_0".equals(tag)) {
            return new DialogStartMicTestBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_start_mic_test is invalid. Received: " + tag);
        }
        case  LAYOUT_DIMENSIONITEM: {
          if ("layout/dimension_item_0".equals(tag)) {
            return new DimensionItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dimension_item is invalid. Received: " + tag);
        }
        case  LAYOUT_PROGRESSLAYOUT: {
          if ("layout/progress_layout_0".equals(tag)) {
            return new ProgressLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for progress_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_PUBLISHITEM: {
          if ("layout/publishitem_0".equals(tag)) {
            return new PublishitemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for publishitem is invalid. Received: " + tag);
        }
      }
    }
    // Reached only for ids outside the table; known ids either return a binding or throw.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns null before any lookup, so views[0] below always exists.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // For a known layout an untagged first view throws; with a tag, control falls through to null,
    // as this method builds no binding for any layout.
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag gives 0, the same as an unknown tag, so callers test for 0.
    if (tag == null) {
      return 0;
    }
    // Reverse of the switch: "layout/dialog_select_0" gives R.layout.dialog_select; the null check
    // guards unboxing, as HashMap.get returns null for a missing key.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Only id 0 is known, giving "_all" to match BR._all; SparseArray.get returns null for any
    // other id.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Exactly one mapper, for the base adapters library, which the data-binding runtime also
    // consults for layouts this class does not know.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * As a nested holder class, its table is built the first time convertBrIdToString touches it,
   * not when the outer class loads.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(1);

    static {
      sKeys.put(0, "_all");
    }
  }

  /**
   * Also built on first use, from getLayoutId; it holds the same 15 tags the switch in
   * getDataBinder accepts.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(15);

    static {
      sKeys.put("layout/activity_live_0", com.dallalix.krtcdemo.R.layout.activity_live);
      sKeys.put("layout/activity_main_0", com.dallalix.krtcdemo.R.layout.activity_main);
      sKeys.put("layout/activity_role_0", com.dallalix.krtcdemo.R.layout.activity_role);
      sKeys.put("layout/activity_setting_0", com.dallalix.krtcdemo.R.layout.activity_setting);
      sKeys.put("layout/deviceinfoitem_0", com.dallalix.krtcdemo.R.layout.deviceinfoitem);
      sKeys.put("layout/dialog_audioandvideo_0", com.dallalix.krtcdemo.R.layout.dialog_audioandvideo);
      sKeys.put("layout/dialog_current_device_select_0", com.dallalix.krtcdemo.R.layout.dialog_current_device_select);
      sKeys.put("layout/dialog_device_select_0", com.dallalix.krtcdemo.R.layout.dialog_device_select);
      sKeys.put("layout/dialog_incomingdialog_0", com.dallalix.krtcdemo.R.layout.dialog_incomingdialog);
      sKeys.put("layout/dialog_select_0", com.dallalix.krtcdemo.R.layout.dialog_select);
      sKeys.put("layout/dialog_start_camera_test_0", com.dallalix.krtcdemo.R.layout.dialog_start_camera_test);
      sKeys.put("layout/dialog_start_mic_test_0", com.dallalix.krtcdemo.R.layout.dialog_start_mic_test);
      sKeys.put("layout/dimension_item_0", com.dallalix.krtcdemo.R.layout.dimension_item);
      sKeys.put("layout/progress_layout_0", com.dallalix.krtcdemo.R.layout.progress_layout);
      sKeys.put("layout/publishitem_0", com.dallalix.krtcdemo.R.layout.publishitem);
    }
  }
}
