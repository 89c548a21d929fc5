// Stand-in for the AndEngine GLES2 engine: a modifier of an entity, and its listener.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;
import org.andengine.util.modifier.IModifier;

public interface IEntityModifier extends IModifier<IEntity> {
	@Override
	IEntityModifier deepCopy();

	interface IEntityModifierListener {
		/** On the modifier's first update (the first frame after registration). */
		void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem);

		/** Once, in the frame the modifier reaches its end, after the end values are applied. */
		void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem);
	}
}
