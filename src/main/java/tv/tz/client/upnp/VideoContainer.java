/*
 * Album subclass whose setters replace the actor, genre and rating properties and return the same
 * object, so the calls can be chained.
 */
package tv.tz.client.upnp;

import org.jupnp.support.model.DIDLObject;
import org.jupnp.support.model.PersonWithRole;
import org.jupnp.support.model.container.Album;

/**
 * A video share of several files shown as one album in the content directory, carrying the
 * anthology's description, actors, genres and rating. The creator is "Futuron" until set.
 */
public class VideoContainer extends Album {

    public VideoContainer(String id, String parentId, String title, String description) {
        super(id, parentId, title, "Futuron", null);
        setDescription(description);
    }

    public VideoContainer setActors(PersonWithRole[] actors) {
        // Old actors are removed first, so a second call replaces the list instead of adding to
        // it. A null array throws NullPointerException in the loop.
        removeProperties(DIDLObject.Property.UPNP.ACTOR.class);
        for (PersonWithRole actor : actors) {
            addProperty(new DIDLObject.Property.UPNP.ACTOR(actor));
        }
        return this;
    }

    public VideoContainer setGenres(String[] genres) {
        // Genres are cleared the same way before the new ones are added.
        removeProperties(DIDLObject.Property.UPNP.GENRE.class);
        for (String genre : genres) {
            addProperty(new DIDLObject.Property.UPNP.GENRE(genre));
        }
        return this;
    }

    public VideoContainer setRating(String rating) {
        replaceFirstProperty(new DIDLObject.Property.UPNP.RATING(rating));
        return this;
    }
}
