/*
 * Contract for code that fills a TypeModel through load.
 */
package tv.tzf.anthology.common;

import tv.tzf.anthology.model.TypeModel;

public interface AnthologyTypeModelLoader {
    public void load(TypeModel model);
}
