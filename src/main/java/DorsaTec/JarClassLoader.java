/*
 * Class loader over one jar file that defines the jar's own classes itself instead of asking its
 * parent first, and delegates every other name normally. The constructor records the jar's file
 * entry names once. loadClass maps a class name to its entry path and checks that set to choose
 * the route.
 */
package DorsaTec;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

class JarClassLoader extends URLClassLoader {
	/**
	 * Filled once by the constructor and only read afterwards. Directory entries are left out.
	 */
	private Set entryNames;

	public JarClassLoader(String zipName, ClassLoader parent)
			throws IOException {
		super(new URL[] { new File(zipName).toURI().toURL() }, parent);
		loadJarEntries(zipName);
	}

	private void loadJarEntries(String zipName) throws IOException {
		entryNames = Collections.synchronizedSet(new HashSet());
		JarFile jarFile = new JarFile(zipName);
		try {
			for (Enumeration entries = jarFile.entries(); entries.hasMoreElements(); ) {
				JarEntry entry = (JarEntry) entries.nextElement();
				if (!entry.isDirectory()) {
					entryNames.add(entry.getName()); 	      
				}
			}
		} finally {
			jarFile.close();
		}
	}

	private String toClassPath(String className) {
		// For example, "a.b.C" maps to "a/b/C.class", and a nested "a.b.C$D" maps to
		// "a/b/C$D.class".
		return className.replace('.','/') + ".class";
	}

	@Override
	public Class loadClass(String name, boolean resolve) 
			throws ClassNotFoundException {
		Class clazz;
		if (entryNames.contains(toClassPath(name))) {
			// Checking already loaded classes first, under the name's loading lock, keeps a class
			// from being defined twice, which would fail.
			synchronized (getClassLoadingLock(name)) {
			clazz = findLoadedClass(name);
			if (clazz == null) {
				clazz = findClass(name);
			}
			}
			if (clazz != null && resolve) {
				resolveClass(clazz);
			}
		} else {
			// Names not found in the jar go through the usual parent-first lookup.
			clazz = super.loadClass(name,  resolve);
		}
		return clazz;
	}
}
