package tv.tz.client.utils;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import tv.tz.client.PlatformProvider;
import tv.tz.client.anthology.MiniAnthologyModel;
import tv.tz.client.model.ClientPropertyEnum;
import tv.tz.client.modelstorage.ClientPropertiesStorage;
import tv.tz.client.resources.ResourceEnum;
import tv.tz.client.resources.ResourceManager;
import tv.tzf.anthology.common.enums.ItemPropertyTypeEnum;

/**
 * Класс для действий с диском и файлами
 * 
 */

@Named
@Singleton
public class DiskUtils {
	@Inject
	private ClientPropertiesStorage propertiesStorage;
	
	/**
	 * Taken from the platform current when this bean is created, not looked up on each call.
	 */
	private ResourceManager resourceManager = PlatformProvider.getCurrentPlatform().getResourceManager();

	/**
	 * Проверка свободного места на диске
	 * 
	 * @param miniAnthologyModel
	 *            информация о выбранной закачке
	 * @param selectedDirectory
	 *            папка, выбранная пользователем для загрузки; может быть null
	 * @return true - места хватает, false - места недостаточно
	 */
	public boolean checkFreeSpace(MiniAnthologyModel miniAnthologyModel, File selectedDirectory, long sizeSelectedFiles) {
		// A null directory falls back to the downloads folder from the client settings.
		if (selectedDirectory == null) {
			selectedDirectory = propertiesStorage.getFolder(ClientPropertyEnum.DOWNLOADS_FOLDER);
		}

		// Climbs to the filesystem root, so free space is read for the whole volume the folder is
		// on, not the folder itself.
		while (selectedDirectory.getParentFile() != null) {
			selectedDirectory = selectedDirectory.getParentFile();
		}

		long freeLengthFolder = selectedDirectory.getFreeSpace();

		// The share's SIZE property is parsed even when an explicit size is given, so it must
		// always hold a decimal number.
		long size = Long.parseLong(miniAnthologyModel.getShareProperty(ItemPropertyTypeEnum.SIZE.getId()));
		// Zero means no explicit selection, and the whole share size is used. Any other value
		// replaces it.
		if (sizeSelectedFiles!=0){
			size = sizeSelectedFiles; 
		}
		// Equal counts as too little: needing 500 bytes with exactly 500 free returns false.
		if (size >= freeLengthFolder) {
			return false;
		}
		
		return true;
	}

	/**
	 * Возвращает список файлов лога (из папки log)
	 * 
	 * @return список файлов лога
	 */
	public Set<String> getLogFiles() {
		// A set, so the same absolute path is listed only once.
		Set<String> files = new HashSet<String>();
		File dir = resourceManager.getFileResource(ResourceEnum.LOG_DIR);
		
		List<File> listFiles = new LinkedList<File>(Arrays.asList(dir.listFiles()));

		for (int i = 0; i < listFiles.size(); i++) {
			File file = listFiles.get(i);

			if (file.isFile()) {
				files.add(file.getAbsolutePath());
			} else if (file.isDirectory()) {
				// Goes only one level down. Every child is added whether it is a file or a
				// directory, and nothing deeper is read.
				for (File child : file.listFiles()) {
					files.add(child.getAbsolutePath());
				}
			}
		}

		return files;
	}

}
