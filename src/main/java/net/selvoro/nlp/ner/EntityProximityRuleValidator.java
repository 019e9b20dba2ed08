package net.selvoro.nlp.ner;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.selvoro.util.common.TokenGroup;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * <p>
 * This class validates certain entity types for corresponding preceding and trailing entity types from the input text.
 * Based on the type of validation, {@link EntityTaggerOutput} is deleted from the input list.
 * </p>
 */
public class EntityProximityRuleValidator
{
    private static final Logger LOGGER = LogManager.getLogger(EntityProximityRuleValidator.class);

    /**
     * <p>
     * Removes entities whose neighbouring entities are not of an allowed type, or which are separated from them by
     * text that is not allowed.
     * </p>
     * @param input - this is required because we need to check for whitespace or relevant data between entities.
     * @param allTaggedEntities - {@link List} of {@link EntityTaggerOutput}
     * @param preAllowedEntityTypes - entity type mapped to the entity types allowed directly before it
     * @param postAllowedEntityTypes - entity type mapped to the entity types allowed directly after it
     * @param allowedIntermediateText - text allowed between two neighbouring entities
     */
    public static void validateRules(final String input, final List<? extends EntityTaggerOutput> allTaggedEntities,
        final Map<Long, Set<Long>> preAllowedEntityTypes, final Map<Long, Set<Long>> postAllowedEntityTypes,
        final Set<String> allowedIntermediateText)
    {
        // Sort allTaggedEntities by their position in the input so neighbours are adjacent in the list.
        Collections.sort(allTaggedEntities);

        // If an Entity type which has dependency is detected as singular Entity in the given input, remove it and proceed.
        if (allTaggedEntities.size() == 1) {
            EntityTaggerOutput eto = allTaggedEntities.get(0);
                // A dependent type found alone has no neighbour that could satisfy its rule, so it
                // is dropped whether it carries a pre rule, a post rule or both. An empty list
                // passes through untouched, and so does an entity without a keyword.
                if (eto.ek != null && (preAllowedEntityTypes.containsKey(eto.ek.getEntityTypeId()) ||
                        postAllowedEntityTypes.containsKey(eto.ek.getEntityTypeId()))) {
                    LOGGER.debug("Validation rule fails for single Entity, discarding Entity: " + eto.tg.getToken() + ", " +
                            "Id: " + eto.ek.getEntityId() + " of type " + eto.ek.getEntityTypeId());
                    allTaggedEntities.remove(0);
                    return;
                }
        }

        if (allTaggedEntities.size() > 1) {
            // The list shrinks inside this loop. Neighbours are read from the list as already
            // pruned, so removing an entity makes its former predecessor the new "previous" of the
            // entity after it.
            for (int i = 0; i < allTaggedEntities.size(); i++) {
                boolean markCurrentEntityForDeletion = false;
                boolean foundAllowedEntityType = false;
                String deletionLogMessage = "";
                EntityTaggerOutput etoCurrent = allTaggedEntities.get(i);
                EntityKeyword ekCurrent = etoCurrent.ek;
                // Entities without a keyword are never checked or removed, and never count as
                // neighbours either.
                if (ekCurrent != null ) {
                    Set<Long> allowedPostTypes = postAllowedEntityTypes.get(ekCurrent.getEntityTypeId());
                    // The last entity has no next neighbour, so only its pre rule can apply.
                    if (allowedPostTypes != null && i < allTaggedEntities.size() - 1) {
                        EntityTaggerOutput etoNext = allTaggedEntities.get(i + 1);
                        EntityKeyword ekNext = etoNext.ek;
                        if (ekNext != null) {
                            TokenGroup tgCurrent = etoCurrent.tg;
                            TokenGroup tgNext = etoNext.tg;
                            if (tgCurrent != null && tgNext != null) {
                                int tibStart = tgCurrent.getIndex() + tgCurrent.getSize();
                                int tibEnd = tgNext.getIndex();
                                // Gap is from the end of the current span to the start of the
                                // next. Touching or overlapping spans give no gap, so neither the
                                // text nor the type check runs for that side.
                                if (tibStart < tibEnd) {
                                    String tib = input.substring(tibStart, tibEnd).trim();
                                    // Gap text passes if it is blank after trimming, only non-word
                                    // characters, or listed in allowedIntermediateText. For
                                    // example ", " trims to "," and passes as punctuation.
                                    if (tib.length() != 0 && !tib.matches("\\W+") && !allowedIntermediateText.contains(tib)) {
                                        markCurrentEntityForDeletion = true;
                                        deletionLogMessage = "Entity " + etoCurrent.tg.getToken() + " at index " + etoCurrent.tg.getIndex() +
                                                " fails Proximity Rule (post, intermediate text not allowed), discarding. {intermediate text:" + tib + "}";
                                    } else if (!allowedPostTypes.contains(ekNext.getEntityTypeId())) {
                                        markCurrentEntityForDeletion = true;
                                        deletionLogMessage = "Entity " + etoCurrent.tg.getToken() + " at index " + etoCurrent.tg.getIndex() +
                                                " fails Proximity Rule (post), discarding. {intermediate text:" + tib + "}";
                                    } else {
                                        // A passing post rule skips the pre check, so one
                                        // satisfied side is enough to keep the entity.
                                        foundAllowedEntityType = true;
                                    }
                                }
                            }
                        }
                    }
                    Set<Long> allowedPreTypes = preAllowedEntityTypes.get(ekCurrent.getEntityTypeId());
                    // Also runs after a post failure. A passing pre check clears that mark, but if
                    // this block is skipped (no pre rule, first entity, no gap) the post failure
                    // stands.
                    if (!foundAllowedEntityType && allowedPreTypes != null && i >= 1) {
                        EntityTaggerOutput etoPrev = allTaggedEntities.get(i - 1);
                        EntityKeyword ekPrev = etoPrev.ek;
                        if (ekPrev != null) {
                            TokenGroup tgCurrent = etoCurrent.tg;
                            TokenGroup tgPrev = etoPrev.tg;
                            if (tgCurrent != null && tgPrev != null) {
                                int tibStart = tgPrev.getIndex() + tgPrev.getSize();
                                int tibEnd = tgCurrent.getIndex();
                                if (tibStart < tibEnd) {
                                    String tib = input.substring(tibStart, tibEnd).trim();
                                    if (tib.length() != 0 && !tib.matches("\\W+") && !allowedIntermediateText.contains(tib)) {
                                        markCurrentEntityForDeletion = true;
                                        deletionLogMessage = "Entity " + etoCurrent.tg.getToken() + " at index " + etoCurrent.tg.getIndex() +
                                                " fails Proximity Rule (pre, intermediate text not allowed), discarding. {intermediate text:" + tib + "}";
                                    } else if (!allowedPreTypes.contains(ekPrev.getEntityTypeId())) {
                                        markCurrentEntityForDeletion = true;
                                        deletionLogMessage = "Entity " + etoCurrent.tg.getToken() + " at index " + etoCurrent.tg.getIndex() +
                                                " fails Proximity Rule (pre), discarding. {intermediate text:" + tib + "} {prev ek:" +
                                                ekPrev.getKeyword() + ", entity type = " + ekPrev.getEntityTypeId() + "}";
                                    } else {
                                        markCurrentEntityForDeletion = false;
                                    }
                                }
                            }
                        }
                    }
                    if (markCurrentEntityForDeletion) {
                        LOGGER.debug(deletionLogMessage);
                        allTaggedEntities.remove(i);
                        // Step back so the entity that moved into slot i is checked too.
                        i--;
                    }
                }
            }
        }
    }
}
