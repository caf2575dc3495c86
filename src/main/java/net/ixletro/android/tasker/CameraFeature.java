/*
 * getSupportedModes treats any constant other than the first three as Scene.
 */
package net.ixletro.android.tasker;

/** Camera settings whose modes code 101 offers (args 8, 9, 7 and 6). */
public enum CameraFeature
{
    Flash, Focus, White, Scene
}
