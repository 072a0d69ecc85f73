package com.talrino.mobile.thecapitalgrille.scratch;

import android.content.Intent;
import com.talrino.mobile.thecapitalgrille.AppDriver;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(shadows = com.talrino.mobile.thecapitalgrille.ui.ShadowPlayServices.class)
public class P910Explore {
    @Test
    public void run() throws Exception {
        List<String> steps = Files.readAllLines(new File(System.getProperty("steps")).toPath());
        if (System.getProperty("log") != null) org.robolectric.shadows.ShadowLog.stream = System.out;
        AppDriver app = AppDriver.launch();
        app.waitIdle(1500);
        int n = 0;
        for (String line : steps) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] w = line.split("\\s+", 3);
            try {
                switch (w[0]) {
                    case "start": {
                        Intent i = new Intent(app.activity(), Class.forName("com.talrino.mobile.thecapitalgrille.ui.activity." + w[1]));
                        if (w.length > 2) for (String kv : w[2].split(" ")) { String[] p = kv.split("=", 2);
                            if (p[1].startsWith("i:")) i.putExtra(p[0], Integer.parseInt(p[1].substring(2)));
                            else if (p[1].equals("true") || p[1].equals("false")) i.putExtra(p[0], Boolean.parseBoolean(p[1]));
                            else i.putExtra(p[0], p[1]); }
                        app.activity().startActivity(i); app.waitIdle(2000); break; }
                    case "login":
                        com.dorvavio.droid.talrino.config.PreferenceManager.LOGIN.setBooleanValue(app.activity(), true); break;
                    case "tap": app.tap(line.substring(4).trim()); break;
                    case "type": app.type(w[1], w.length > 2 ? w[2] : ""); break;
                    case "back": app.back(); break;
                    case "wait": app.waitIdle(w.length > 1 ? Long.parseLong(w[1]) : 3000); break;
                    case "pref": com.dorvavio.droid.talrino.config.PreferenceManager.valueOf(w[1]).setStringValue(app.activity(), w.length > 2 ? w[2] : ""); break;
                }
            } catch (Throwable t) { System.out.println("!!! step failed: " + line); t.printStackTrace(System.out); }
            File png = app.screenshot(new File(String.format("target/screens/%02d.png", n)));
            System.out.println("=== " + (n++) + ": " + line);
            System.out.println(app.screenText());
        }
    }
}
