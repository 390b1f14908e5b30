package com.nd.commplatform.request;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {
	@Test
	public void everyNamedIdResolves() throws Exception {
		ResourceIds.init(RuntimeEnvironment.getApplication());
		List<String> missing = new ArrayList<String>();
		for (Class<?> holder : ResourceIds.class.getDeclaredClasses()) {
			for (Field field : holder.getFields()) {
				if (field.getInt(null) == 0) {
					missing.add(holder.getSimpleName() + "." + field.getName());
				}
			}
		}
		assertTrue("not found: " + missing, missing.isEmpty());
	}

	@Test
	public void everyNamedIdResolvesUnderATurkishLocale() throws Exception {
		Locale saved = Locale.getDefault();
		Locale.setDefault(new Locale("tr", "TR"));
		try {
			everyNamedIdResolves();
		} finally {
			Locale.setDefault(saved);
		}
	}
}
