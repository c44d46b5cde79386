/*
 * Applies parental control to content and persists its settings. At startup it loads default
 * rating tables per content type from a bundled XML resource and subscribes to PIN change events.
 * The check method compares an item's age rating against the selected age in the shared model:
 * first the item's RF_AGE_RATING relation, then the rating systems listed in those defaults.
 * Settings live in one row read and written through the settings DAO, and the first row returned
 * is used.
 */
package tv.tz.client.persistance.parentalcontrol;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.PostConstruct;
import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

import tv.tz.catalog.content.model.ContentTypeEnum;
import tv.tz.client.MainView;
import tv.tz.client.anthology.MiniAnthologyModel;
import tv.tz.client.event.AppEvent;
import tv.tz.client.event.AppEventListener;
import tv.tz.client.event.ChangePinParentControl;
import tv.tz.client.event.EventDispatcher;
import tv.tz.client.event.ParentControlUpdateEvent;
import tv.tz.client.model.Model;
import tv.tz.client.model.ParentalControlModel;
import tv.tz.client.persistance.ClientEntityObjectFactory;
import tv.tz.client.persistance.parentalcontrol.model.ContentTypeRatings;
import tv.tz.client.persistance.parentalcontrol.model.RatingModel;
import tv.tz.client.persistance.parentalcontrol.model.SystemTypeRatings;
import tv.tz.client.view.FirstView;
import tv.tzf.anthology.common.RelationshipTypeEnum;
import tv.tzf.anthology.common.enums.ItemPropertyTypeEnum;
import tv.tzf.anthology.data.Item;
import tv.tzf.anthology.model.TypeModel;
import tv.tzf.anthology.type.RelationshipType;

@Named
@Singleton
public class ParentControlManagerImpl implements ParentControlManager {

    @Inject
    private MainView mainView;

    @Inject
    private Model model;

    @Inject
    private TypeModel typeModel;

    @Inject
    private ParentControlSettingsDao parentControlSettingsDao;

    @Inject
    private EventDispatcher eventDispatcher;

    @Inject
    private ClientEntityObjectFactory factory;

    /**
     * Default rating tables keyed by content type, filled once in init. Content types missing here
     * are handled as unknown ratings.
     */
    private Map<ContentTypeEnum, ContentTypeRatings> defaultSettings;

    @PostConstruct
    public void init() throws Exception {
        ParentControlXMlParser parser = new ParentControlXMlParser();
        defaultSettings = parser.parseFile(ParentControlManagerImpl.class.getResourceAsStream("/parentcontrol.xml"));

        // Applies the new PIN each time a ChangePinParentControl event is fired.
        eventDispatcher.addListener(ChangePinParentControl.class, new AppEventListener() {
            @Override
            public void handleAppEvent(AppEvent appEvent) {
                ChangePinParentControl event = (ChangePinParentControl) appEvent;
                changePincode(event.getNewPincode(), event.isChange());
            }

        });
    }

    /**
     * Decision order: disabled control allows everything. An unknown content type or no selected
     * age falls back to the show-unknown flag. Otherwise a numeric RF_AGE_RATING decides, and
     * failing that, the default rating systems are checked.
     */
    public boolean isContentAlowedByParentControl(MiniAnthologyModel condentDetails) {
        ParentalControlModel parCntrModel = model.getParentalControlModel();
        if (!parCntrModel.isEnabled()) {
            return true;
        }
        ContentTypeEnum contentType = condentDetails.getContentType();
        if (!defaultSettings.containsKey(contentType)) {
            return parCntrModel.isShowUnknownRates();
        }

        if (parCntrModel.getSelectedAge() == null) {
            return parCntrModel.isShowUnknownRates();
        }
        Integer fromAge = parCntrModel.getSelectedAge();// выставленный
        // родительский возраст
        boolean isRated = false;
        // The anthology item is the root whose rating relations are searched.
        Item anthology = condentDetails.getItems().getById(condentDetails.getAnthologyId());
        // ищем рейтинг в связях RF_AGE_RATING
        Collection<Item> rfRatings = condentDetails.getRelationships().getItems(RelationshipTypeEnum.RF_AGE_RATING.getType(), anthology);
        if (!rfRatings.isEmpty()) {
            // Only the first RF_AGE_RATING item is read. Its name has the plus removed and is
            // parsed, so 16+ is allowed with selected age 18 and denied with 12. A name that fails
            // to parse falls through to the rating systems.
            String value = rfRatings.iterator().next().getProperty(ItemPropertyTypeEnum.NAME.getId()).getValue();
            try {
                Integer contentAge = Integer.parseInt(value.replaceAll("\\+", "").trim());
                if (contentAge <= fromAge) {
                    return true;
                } else {
                    return false;
                }
            } catch (Exception e) {
            }
        }

        // Each rating system of this content type is tried in turn. The first related rating item
        // of that system is compared with the ratings allowed up to the selected age.
        ContentTypeRatings ratings = defaultSettings.get(contentType);
        for (SystemTypeRatings systemTypeRatings : ratings.getRatings()) {
            RelationshipType relationshipType = typeModel.getRelationshipTypes().getById(systemTypeRatings.getRelTypeId());
            Collection<Item> itemRatings = condentDetails.getRelationships().getItems(relationshipType, anthology);
            if (!itemRatings.isEmpty()) {
                Item rating = itemRatings.iterator().next();
                // Records that some system had a rating even if it does not match, so rated but
                // unmatched content is denied below.
                isRated = true;
                // The walk stops at the first age above the selected one, but age 0 never stops
                // it. With ages 0, 6, 12, 16 and selected age 12, ratings for 0, 6 and 12 are
                // checked and the loop stops at 16.
                for (Integer rateAge : ratings.getAvialableAges()) {
                    if (rateAge > fromAge && rateAge != 0) {
                        break;
                    }
                    Set<RatingModel> set = systemTypeRatings.getRatesByAge().get(rateAge);
                    for (RatingModel ratingModel : set) {
                        if (rating.getId().equals(ratingModel.getItemId())) {
                            return true;
                        }
                    }
                }
            }
        }
        // Reached only without a match. Content is allowed only if no system rated it and unknown
        // ratings may be shown.
        if (!isRated && parCntrModel.isShowUnknownRates()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Keeps a single settings row: creates one when none exist, otherwise overwrites the first row
     * returned. The parameter shadows the injected model field, so the caller's model is what gets
     * copied.
     */
    @Transactional(propagation = Propagation.REQUIRED)
    public void saveSettings(ParentalControlModel model) {
        List<ParentControlSettingsEntity> list = parentControlSettingsDao.findAll();
        if (list.isEmpty()) {
            ParentControlSettingsEntity entity = new ParentControlSettingsEntity();
            updateSettings(entity, model);
            parentControlSettingsDao.create(entity);
        } else {
            ParentControlSettingsEntity entity = list.get(0);
            updateSettings(entity, model);
            parentControlSettingsDao.update(entity);
        }

    }

    @Transactional(propagation = Propagation.REQUIRED)
    public ParentalControlModel loadSettings() {
        List<ParentControlSettingsEntity> list = parentControlSettingsDao.findAll();
        // Builds from the first stored row, or returns a fresh model when nothing is stored yet.
        // Both paths pass the default tables.
        if (!list.isEmpty()) {
            ParentControlSettingsEntity entity = list.get(0);
            ParentalControlModel model = factory.createModel(entity, defaultSettings);
            return model;
        } else {
            return new ParentalControlModel(defaultSettings);
        }
    }

    /**
     * Copies the five persisted values. The default rating tables are not stored.
     */
    private void updateSettings(ParentControlSettingsEntity entity, ParentalControlModel model) {
        entity.setEnabled(model.isEnabled());
        entity.setPinCode(model.getPinCode());
        entity.setSelectedAge(model.getSelectedAge());
        entity.setShowUnratedContent(model.isShowUnknownRates());
        entity.setEmail(model.getEmail());
    }

    /**
     * Sets the PIN only on the shared in-memory model and fires ParentControlUpdateEvent; it does
     * not save to the database itself. isChange only picks the dialog text: changed rather than
     * saved.
     */
    protected void changePincode(String newPincode, boolean isChange) {
        ParentalControlModel parentalControlModel = model.getParentalControlModel();
        parentalControlModel.setPinCode(newPincode);
        eventDispatcher.fireEvent(new ParentControlUpdateEvent(this));
        String message = "Пин-код родительского контроля был успешно сохранен";
        if (isChange) {
            message = "Пин-код родительского контроля был успешно изменен";
        }
        FirstView.createMessageDialog(mainView, "Уведомление", message);
    }
}
