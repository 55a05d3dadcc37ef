/*
 * Checks that each ID in the generated R class names its own resource: every field of every R
 * subclass but styleable is looked up by type and entry name, and those that resolve are counted.
 */
package bml.prods.plasmalwp;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    @Test
    public void everyIdThatResolvesNamesItsOwnResource() throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        int resolved = 0;
        for (Class<?> type : R.class.getClasses()) {
            // Styleable fields hold attribute arrays and indices, not resource IDs.
            if (type == R.styleable.class) {
                continue;
            }
            for (Field field : type.getFields()) {
                try {
                    // For example R.id.adView must resolve to id/adView; an ID that resolves to
                    // another name fails the test.
                    assertEquals(type.getSimpleName() + "/" + field.getName(),
                            res.getResourceTypeName(field.getInt(null)) + "/" + res.getResourceEntryName(field.getInt(null)));
                    resolved++;
                } catch (Resources.NotFoundException e) {
                    // R.java names resources of the larger program that no job here uses
                }
            }
        }
        // those in res/values/public.xml
        assertEquals(23, resolved);
    }
}
