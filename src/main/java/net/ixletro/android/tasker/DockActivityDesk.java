package net.ixletro.android.tasker;

/** The desk dock counterpart of DockActivityCar. */
public class DockActivityDesk extends DockActivityCar
{
}
