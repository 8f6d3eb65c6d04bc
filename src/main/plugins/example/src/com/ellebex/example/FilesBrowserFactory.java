package com.ellebex.example;

/**
 * The browser example: the product's file-system browser, loaded from example.jar through the
 * variables of example#tools: the files of the agent's host under the context's "root" (default
 * "/"), fetched by absolute path. Directories are containers, files can be checked in.
 */
public class FilesBrowserFactory extends com.ellebex.rolloutexpress.hierarchies.FilesBrowserFactory {
}
