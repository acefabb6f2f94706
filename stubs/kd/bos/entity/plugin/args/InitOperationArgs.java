package kd.bos.entity.plugin.args;

/**
 * Stands in for the host platform's event args; the project's calls read nothing from it.
 */
public class InitOperationArgs {
}
