/*
 * Declares an empty trigger type with no fields or behaviour.
 */
package us.ixtaro.quartz.xml;

public class Trigger {

}
