// Stand-in for the app's dex on the host: its classes are those of the class folders on the class path (Robolectric's DexFile lists none).
package host;

import dalvik.system.DexFile;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDexFile;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.stream.Stream;

@Implements(DexFile.class)
public class ShadowHostDexFile extends ShadowDexFile {

	/**
	 * Ignores the cookie, which on Android selects the dex to list; names come only from class
	 * folders on the class path, not from jars.
	 */
	@Implementation
	protected static String[] getClassNameList(Object cookie) throws Exception {
		List<String> names = new ArrayList<String>();
		Enumeration<URL> roots = ShadowHostDexFile.class.getClassLoader().getResources("");
		while (roots.hasMoreElements()) {
			URL root = roots.nextElement();
			if (!"file".equals(root.getProtocol())) {
				continue;
			}
			Path dir = Paths.get(root.toURI());
			try (Stream<Path> files = Files.walk(dir)) {
				files.filter(p -> p.toString().endsWith(".class")).forEach(p -> {
					String name = dir.relativize(p).toString();
					names.add(name.substring(0, name.length() - 6).replace(File.separatorChar, '.'));
				});
			}
		}
		return names.toArray(new String[0]);
	}
}
