package com.talrino.mobile.thecapitalgrille.ui.activity;

import android.content.Intent;
import com.talrino.mobile.thecapitalgrille.AppDriver;
import com.dorvavio.droid.talrino.config.PreferenceManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class P4Scratch {
    @Test
    public void run() throws Exception {
        PreferenceManager.IS_NOT_FIRST_INSTALL.setBooleanValue(RuntimeEnvironment.getApplication(), true);
        AppDriver app = AppDriver.launch();
        app.waitIdle(2000);
        List<String> steps = Files.readAllLines(new File(System.getProperty("steps")).toPath());
        int n = 0;
        System.out.println("=== launch\n" + app.screenText());
        for (String line : steps) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] w = line.split("\\s+", 3);
            try {
            switch (w[0]) {
                case "start": {
                    Intent i = new Intent(app.activity(), Class.forName("com.talrino.mobile.thecapitalgrille.ui.activity." + w[1]));
                    if (w.length > 2) i.putExtra(w[2], true);
                    app.activity().startActivity(i); app.waitIdle(1500); break; }
                case "tap": app.tap(line.substring(4).trim()); break;
                case "type": app.type(w[1], w.length > 2 ? w[2] : ""); break;
                case "back": app.back(); break;
                case "wait": app.waitIdle(w.length > 1 ? Long.parseLong(w[1]) : 3000); break;
                case "cfg": System.out.println("CFG " + RuntimeEnvironment.getApplication().getSharedPreferences("TcgPreferences",0).getAll().keySet() + RuntimeEnvironment.getApplication().getSharedPreferences("theCapitalGrille",0).getAll().keySet()); break;
                case "pref": System.out.println("PREF " + w[1] + "=" + RuntimeEnvironment.getApplication().getSharedPreferences("TalrinoPrefs",0).getAll().get(w[1].toLowerCase())); break;
            }
            } catch (Throwable t) { System.out.println("STEP FAILED: " + line); t.printStackTrace(System.out); }
            File png = app.screenshot(new File(String.format("target/screens/p4_%02d.png", n)));
            System.out.println("=== " + n++ + ": " + line + " (" + png + ")\n" + app.screenText());
        }
    }
}
