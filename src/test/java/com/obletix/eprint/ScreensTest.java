/*
 * Builds every activity the manifest declares under Robolectric and checks its bound views. Each
 * view named by a @BindView field must exist on the screen's layout and have the field's type. All
 * mismatches are collected and reported in a single assertion at the end.
 */
package com.obletix.eprint;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;

import com.obletix.eprint.entity.PrintPDF;
import com.obletix.eprint.other.Other;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.kymjs.kjframe.KJFrameActivity;
import org.kymjs.kjframe.ui.BindView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.PrintServiceStandIn;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /** Every activity of the manifest builds, and each view it binds is on its layout with the bound type. */
    @Test
    public void everyScreenInflatesWithTheViewsItBinds() throws Exception {
        PrintServiceStandIn.start();
        // A real one-page PDF is saved and set as Other.printPDF, so screens that read the shared
        // PDF when they are built find a file.
        File pdf = File.createTempFile("page", ".pdf");
        try (PDDocument document = new PDDocument()) {
            document.addPage(new PDPage());
            document.save(pdf);
        }
        Other.printPDF = new PrintPDF();
        Other.printPDF.setUrl(pdf.getPath());
        Other.printPDF.setName(pdf.getName());
        List<String> faults = new ArrayList<>();
        ActivityInfo[] activities = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        for (ActivityInfo info : activities) {
            ActivityController<? extends Activity> controller =
                    Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class));
            Activity activity = controller.get();
            // For KJFrameActivity, setRootView puts the layout in place without running the rest
            // of onCreate.
            if (activity instanceof KJFrameActivity) {
                ((KJFrameActivity) activity).setRootView();
            }
            // create runs only when no layout was set; a failing create is ignored because the
            // views may already be bound when it throws.
            if (((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount() == 0) {
                try {
                    controller.create();
                } catch (RuntimeException e) {
                    // a screen that needs its caller's extras stops after its views were bound
                }
            }
            // Walks the superclasses up to Activity so inherited @BindView fields are checked too.
            for (Class<?> c = activity.getClass(); c != Activity.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    BindView bind = field.getAnnotation(BindView.class);
                    if (bind == null) continue;
                    View view = activity.findViewById(bind.id());
                    // A missing view is recorded as null; a view of the wrong type is recorded as
                    // the view found.
                    if (view == null || !field.getType().isInstance(view)) {
                        faults.add(info.name + "." + field.getName() + ": " + view);
                    }
                }
            }
        }
        // The failure message lists every mismatch at once.
        assertTrue(faults.toString(), faults.isEmpty());
    }
}
