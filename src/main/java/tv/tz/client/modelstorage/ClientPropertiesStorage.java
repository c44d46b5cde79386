/*
 * Caches client settings as name-to-string pairs keyed by enum constant name, and mirrors writes
 * to the property table through PropertyDao. init loads every stored row into the map. The typed
 * getters read only the map and parse the string on each call, while setProperty and delProperty
 * change both the map and the table. init must run before any reads; otherwise every getter sees
 * an unset value and returns its default or null.
 */
package tv.tz.client.modelstorage;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

import tv.tz.client.PlatformProvider;
import tv.tz.client.model.ClientPropertyEnum;
import tv.tz.client.persistance.properties.PropertyDao;
import tv.tz.client.persistance.properties.PropertyEntity;
import tv.tz.client.resources.ResourceManager;

@Named
@Singleton
public class ClientPropertiesStorage {


	public ClientPropertiesStorage() {

	}

	public void init() {
		List<PropertyEntity> list = propertyDao.findAll();
		// An empty table leaves the map unchanged.
		if(list.size()==0){
			return;
		}
		for (PropertyEntity propertyEntity : list) {
			String propertyEnum = propertyEntity.getName();
			String value = propertyEntity.getValue();
			// When names repeat, the last row's value is kept.
			propertiesMap.put(propertyEnum, value);
		}
	}

	public String getProperty(ClientPropertyEnum clientProperty){
		return propertiesMap.get(clientProperty.name());
	}

	public int getIntegerProperty(ClientPropertyEnum clientProperty, int defaultValue) {
		String value = getProperty(clientProperty);
		if(value == null)
			return defaultValue;
		// A stored value that is not a decimal int throws NumberFormatException instead of falling
		// back to the default.
		return Integer.parseInt(value);
	}

	public Long getLongProperty(ClientPropertyEnum clientProperty){
		String value = getProperty(clientProperty);
		if(value == null)
			return null;
		return Long.valueOf(value);
	}

	public long getLongProperty(ClientPropertyEnum clientProperty, long defaultValue) {
		String value = getProperty(clientProperty);
		if(value == null)
			return defaultValue;
		return Long.parseLong(value);
	}

	public boolean getBooleanProperty(ClientPropertyEnum clientProperty, boolean defaultValue) {
		String value = getProperty(clientProperty);
		if(value == null)
			return defaultValue;
		// Only the exact lowercase string true gives true; TRUE or yes give false.
		return "true".equals(value);
	}

	@Transactional(propagation = Propagation.REQUIRED)
	public void setProperty(ClientPropertyEnum clientProperty, String value) {
		// The map is changed first. The row is then loaded, or created with the enum name if
		// absent, before update saves the new value.
		propertiesMap.put(clientProperty.name(), value);
		PropertyEntity propertyEntity = propertyDao.getProperty(clientProperty);
		if (propertyEntity == null) {
			propertyEntity = new PropertyEntity();
			propertyEntity.setName(clientProperty.name());
		}
		propertyEntity.setValue(value);
		propertyDao.update(propertyEntity);
	}

	public void setProperty(ClientPropertyEnum clientProperty, Boolean value){
		// A null value throws NullPointerException here.
		setProperty(clientProperty, value.toString());
	}

	public void setProperty(ClientPropertyEnum clientProperty, Number value){
		setProperty(clientProperty, value.toString());
	}

	public void delProperty(ClientPropertyEnum clientProperty){
		String remove = propertiesMap.remove(clientProperty.name());
		// The table is touched only when the map held a non-null value for this name.
		if(remove!=null){
			propertyDao.delProperty(clientProperty);
		}
	}

	@Inject
	private PropertyDao propertyDao;

	Map<String, String> propertiesMap = new HashMap<String, String>();




	ResourceManager resourceManager = PlatformProvider.getCurrentPlatform().getResourceManager();

	public File getFolder(ClientPropertyEnum clientPropertyEnum) {
		// Resolves the folder named by the stored property value, which is null when the property
		// is unset.
		return resourceManager.getFolder(getProperty(clientPropertyEnum));
	}

	public File getFolder(ClientPropertyEnum clientPropertyEnum, String folder) {
		return resourceManager.getFolder(getProperty(clientPropertyEnum), folder);
	}

}
