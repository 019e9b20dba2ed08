/*
 * String labels for four entity types, shared as public constants.
 */
package net.selvoro.nlp.ner;

public class Constants {

    public static final String ENTITY_TYPE_PERSON = "PERSON_NAME";
    public static final String ENTITY_TYPE_DATE = "DATE";
    public static final String ENTITY_TYPE_ORGANIZATION = "ORGANIZATION";
    public static final String ENTITY_TYPE_QUANTITY = "QUANTITY";

}
