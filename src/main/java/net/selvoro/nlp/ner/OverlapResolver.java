/*
 * Sorts the entities by start index, then walks neighbouring pairs and removes overlapping ones
 * from the list in place. Two entities that start at the same index keep the longer one, and equal
 * sizes leave both. When the next entity starts inside the current one, the next is dropped unless
 * the current is a modification keyword and the next is not. Only neighbours in sorted order are
 * compared, and input is not read.
 */
package net.selvoro.nlp.ner;

import java.util.Collections;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * <p>
 * This class removes the overlapping EntityTaggerOutput from the input list.
 * Based on the type of overlapping, {@link EntityTaggerOutput} is deleted from the input list.
 * </p>
 */
public class OverlapResolver
{
    private static final Logger LOGGER = LogManager.getLogger(OverlapResolver.class);
    /**
     * Changes allTaggedEntities directly, so the list must allow removal. A pair where either
     * entity has no token group is left untouched.
     */
    public static void resolveOverlaps(final String input, final List<? extends EntityTaggerOutput> allTaggedEntities)
    {
        // Sort allTaggedEntities by their position in the input so overlapping entities are adjacent in the list.
        Collections.sort(allTaggedEntities);
        if (allTaggedEntities.size() > 1) {
            EntityTaggerOutput etoCurrent;
            EntityTaggerOutput etoNext;
            for (int i = 0; i < allTaggedEntities.size() - 1; i++) {
                etoCurrent = allTaggedEntities.get(i);
                etoNext = allTaggedEntities.get(i + 1);
                if (etoCurrent.tg != null && etoNext.tg != null) {
                    // getIndex() returns a boxed value, so intValue() makes == compare positions
                    // rather than object identity.
                    if (etoCurrent.tg.getIndex().intValue() == etoNext.tg.getIndex().intValue()) {
                        if (etoCurrent.tg.getSize() > etoNext.tg.getSize()) {
                            EntityTaggerOutput etoToDiscard = allTaggedEntities.get(i + 1);
                            LOGGER.debug("Entity " + etoToDiscard.tg.getToken() + " at index " + etoToDiscard.tg.getIndex() +
                                    " (next entity) fails Overlap Rule, discarding.");
                            allTaggedEntities.remove(i + 1);
                            // Stepping i back makes the loop's i++ revisit the same position, so
                            // the surviving entity is compared with its new neighbour.
                            i--;
                        } else if (etoCurrent.tg.getSize() < etoNext.tg.getSize()) {
                            EntityTaggerOutput etoToDiscard = allTaggedEntities.get(i);
                            LOGGER.debug("Entity " + etoToDiscard.tg.getToken() + " at index " + etoToDiscard.tg.getIndex() +
                                    " (current entity) fails Overlap Rule, discarding.");
                            allTaggedEntities.remove(i);
                            i--;
                        }
                    } else if (etoNext.tg.getIndex() > etoCurrent.tg.getIndex() && etoNext.tg.getIndex() < (etoCurrent.tg.getIndex() + etoCurrent.tg.getSize())) {
                        if (etoCurrent.ek != null && etoNext.ek != null && etoCurrent.ek.getIsModification() && !etoNext.ek.getIsModification()) {
                            // Prefer non modification keywords over modification keywords in case of overlaps.
                            EntityTaggerOutput etoToDiscard = allTaggedEntities.get(i);
                            LOGGER.debug("Entity " + etoToDiscard.tg.getToken() + " at index " + etoToDiscard.tg.getIndex() +
                                    " (current entity) fails Overlap Rule (prefer unmodified keyword over modified one), discarding.");
                            allTaggedEntities.remove(i);
                            i--;
                        } else {
                            EntityTaggerOutput etoToDiscard = allTaggedEntities.get(i + 1);
                            LOGGER.debug("Entity " + etoToDiscard.tg.getToken() + " at index " + etoToDiscard.tg.getIndex() +
                                    " (next entity starts within current entity) fails Overlap Rule, discarding.");
                            allTaggedEntities.remove(i + 1);
                            i--;
                        }
                    }
                }
            }
        }
    }
}
