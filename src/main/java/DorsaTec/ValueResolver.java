/*
 * Contract for producing an Item from a script runtime and schema.
 */
package DorsaTec;

interface ValueResolver {
   Item resolve(ScriptRuntime runtime, Schema schema) throws HubspotException;
}
