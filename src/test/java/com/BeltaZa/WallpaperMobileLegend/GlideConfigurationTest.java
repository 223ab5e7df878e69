/*
 * Builds the app's Glide singleton and reads its private decodeFormat field by reflection to check
 * that it is PREFER_ARGB_8888.
 */
package com.BeltaZa.WallpaperMobileLegend;

import static org.junit.Assert.assertEquals;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class GlideConfigurationTest {

    @Test
    public void glideDecodesArgb8888AsTheManifestsModuleSays() throws Exception {
        Glide glide = Glide.get(RuntimeEnvironment.getApplication());
        // If Glide has no field by this name, getDeclaredField throws NoSuchFieldException before
        // any format is compared.
        Field decodeFormat = Glide.class.getDeclaredField("decodeFormat");
        decodeFormat.setAccessible(true);
        assertEquals(DecodeFormat.PREFER_ARGB_8888, decodeFormat.get(glide));
    }
}
