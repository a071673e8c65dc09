package galvorix.magi.utils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;

import static org.junit.Assert.assertEquals;

public class FileUtilsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A folder not made yet holds nothing: its size is 0 and nothing is deleted. */
    @Test
    public void aFolderNotMadeYetHoldsNothing() {
        File cache = new File(tmp.getRoot(), "cache");
        assertEquals(0, FileUtils.getFolderSize(cache));
        assertEquals(0, FileUtils.deleteInFolder(cache));
    }
}
