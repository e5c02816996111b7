/*
 * Resolves a file name inside the plugin's data folder, creates the file and its folders when
 * absent, and wraps it in a MyConfig, which loads it at once.
 */
package norvero.flashpin.conf;

import norvero.flashpin.FlashPIN;

import java.io.File;
import java.io.IOException;

public class MyConfigManager {
	FlashPIN main;

	public MyConfigManager(FlashPIN inst) {
		this.main = inst;
	}

	public MyConfig getNewConfig(String fileName, String[] header) {
		File file = new File(main.getDataFolder(), fileName);
		try {
			if (!file.exists()) {
				file.getParentFile().mkdirs();
				file.createNewFile();
			}
		} catch (IOException e) {
			main.getLogger().info("[FlashPIN] Error while creating " + fileName + ":");
			e.printStackTrace();
		}
		return new MyConfig(file, header);
	}

}
