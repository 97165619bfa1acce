/*
 * Checks that the ids compiled into R match those aapt generated, and that packaged drawables and
 * styles load. The first test reads the generated R.java into a map keyed "type.field" and
 * reflects over R's nested classes into a second map. It then reports every name whose two values
 * differ or are missing on one side.
 */
package com.bralarel.selforder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.BitmapFactory;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The code is compiled against the checked-in R.java, so aapt must give src/main/res exactly its
 * ids; and the packaged resources must load. A plain Application: no app start-up is needed here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourceIdsTest {

	private static final Pattern TYPE = Pattern.compile("public static final class (\\w+)");
	private static final Pattern FIELD = Pattern.compile("public static final int (\\w+)=(0x[0-9a-fA-F]+);");

	@Test
	public void aaptIdsEqualCheckedInR() throws Exception {
		Map<String, Integer> generated = new TreeMap<String, Integer>();
		// The nested class most recently opened; each field line is keyed under it, so a field
		// seen before any class header would be keyed "null.name".
		String type = null;
		for (String line : Files.readAllLines(Paths.get("target/generated-r/com/bralarel/selforder/R.java"),
				StandardCharsets.UTF_8)) {
			Matcher t = TYPE.matcher(line);
			if (t.find())
				type = t.group(1);
			Matcher f = FIELD.matcher(line);
			// Integer.decode accepts the 0x prefix, so "0x7f020001" gives 2130837505.
			if (f.find())
				generated.put(type + "." + f.group(1), Integer.decode(f.group(2)));
		}
		Map<String, Integer> compiled = new TreeMap<String, Integer>();
		for (Class<?> c : R.class.getDeclaredClasses())
			for (Field field : c.getDeclaredFields())
				if (field.getType() == int.class && Modifier.isStatic(field.getModifiers()))
					compiled.put(c.getSimpleName() + "." + field.getName(), field.getInt(null));

		// The union of both key sets, so a name on only one side still shows up, with "-" for its
		// missing value.
		TreeSet<String> names = new TreeSet<String>(generated.keySet());
		names.addAll(compiled.keySet());
		StringBuilder diff = new StringBuilder();
		for (String name : names) {
			Integer g = generated.get(name);
			Integer r = compiled.get(name);
			// When r is null, g.equals(r) is false, so ids absent from R.java are reported as
			// well.
			if (g == null || !g.equals(r))
				diff.append(String.format("%n%s: R.java %s, aapt %s", name,
						r == null ? "-" : Integer.toHexString(r), g == null ? "-" : Integer.toHexString(g)));
		}
		assertEquals("ids that differ:", "", diff.toString());
		// Pins the size of R, so adding or removing a resource fails here even when aapt agrees
		// with R.java.
		assertEquals(332, compiled.size());
	}

	@Test
	public void resourcesLoad() {
		Context context = RuntimeEnvironment.getApplication();
		assertNotNull(BitmapFactory.decodeResource(context.getResources(), R.drawable.process_dlg_pb_bg));
		assertNotNull(BitmapFactory.decodeResource(context.getResources(), R.drawable.wxlogo));
		assertEquals(R.style.AppTheme, context.getApplicationInfo().theme);

		// Index 0 is the single requested attribute; with the default false, a theme that lacks it
		// fails.
		TypedArray app = context.obtainStyledAttributes(R.style.AppTheme, new int[] { android.R.attr.windowFullscreen });
		assertTrue(app.getBoolean(0, false));
		app.recycle();
		TypedArray pop = context.obtainStyledAttributes(R.style.PopDlgTheme, new int[] { android.R.attr.windowIsFloating });
		assertTrue(pop.getBoolean(0, false));
		pop.recycle();
	}
}
