package com.obletix.eprint.fragment;

import android.support.v4.app.Fragment;

/**
 * 首页第二个标签的页面。MainActivity 只声明了它，第二个标签打开的是打印点地图，所以它没有内容。
 */
public class CustomerFragment extends Fragment {
}
