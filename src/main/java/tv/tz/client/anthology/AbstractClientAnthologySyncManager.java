/*
 * Checks each anthology command pack with the injected validator before the injected model manager
 * runs it against the database. The second execution step, executeCommandsExt, is left to concrete
 * subclasses.
 */
package tv.tz.client.anthology;

import javax.inject.Inject;

import tv.tz.catalog.persistent.anthology.DBAnthologyModelManager;
import tv.tzf.anthology.AnthologySyncManager;
import tv.tzf.anthology.common.AnthologyCommandPack;
import tv.tzf.anthology.validation.AnthologyCommandValidator;

abstract public class AbstractClientAnthologySyncManager extends AnthologySyncManager {

	@Inject
	private DBAnthologyModelManager modelManager;
	@Inject
	private AnthologyCommandValidator anthologyCommandValidator;
	
	@Override
	protected void executeCommandsOnDB(AnthologyCommandPack commandPack) {
		anthologyCommandValidator.validate(commandPack);
		
		modelManager.executeCommands(commandPack);
	}

	

	/**
	 * Left abstract so that each concrete client sync manager supplies its own handling of the
	 * same command pack.
	 */
	@Override
	abstract protected void executeCommandsExt(AnthologyCommandPack commandPack);

}
