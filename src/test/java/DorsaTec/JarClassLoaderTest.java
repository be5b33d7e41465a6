/*
 * Checks that JarClassLoader, given a jar path, defines classes found in the jar itself before
 * asking its parent. The test writes a jar holding only DataRecord's class bytes into a directory
 * with awkward characters in its name. It loads DataRecord through the loader and a class absent
 * from the jar through the parent.
 */
package DorsaTec;

import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JarClassLoaderTest {
	@Test
	void loadsJarClassesBeforeParentFromPathWithUrlCharacters(@TempDir Path tmp) throws Exception {
		// The directory name has a space, '#' and a literal "%20", so the jar path must be used as
		// given and not read as URL text.
		Path dir = Files.createDirectories(tmp.resolve("sp ace#x%20y"));
		Path jar = dir.resolve("h.jar");
		try (OutputStream out = new JarOutputStream(Files.newOutputStream(jar));
				InputStream cls = DataRecord.class.getResourceAsStream("DataRecord.class")) {
			((JarOutputStream) out).putNextEntry(new JarEntry("DorsaTec/DataRecord.class"));
			// The entry copies the class file already compiled into the test classpath under its
			// package path.
			cls.transferTo(out);
		}
		ClassLoader parent = getClass().getClassLoader();
		try (JarClassLoader loader = new JarClassLoader(jar.toString(), parent)) {
			Class<?> c = loader.loadClass("DorsaTec.DataRecord");
			// The class comes from the jar, so its loader is JarClassLoader and it is a different
			// Class object from the parent's DataRecord.
			assertSame(loader, c.getClassLoader());
			assertNotSame(DataRecord.class, c);
			// A second load returns the same Class object, so defined classes are reused.
			assertSame(c, loader.loadClass("DorsaTec.DataRecord"));
			// HeapNode is not in the jar, so the parent's class is returned unchanged.
			assertSame(HeapNode.class, loader.loadClass("DorsaTec.HeapNode"));
		}
	}
}
