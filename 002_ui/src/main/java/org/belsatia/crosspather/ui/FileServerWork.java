/*
 * Empty public class with no fields or methods; nothing in it runs.
 */
package org.belsatia.crosspather.ui;

public class FileServerWork
{
}
