/*
 * Fixed drawer positions 0 to 3 for jobs, resumes, resources and about.
 */
package com.alvovio.app.helpers;

public class DrawerExtras {
    public static final int JOBS_DRAWER_POSITION = 0;
    public static final int RESUMES_DRAWER_POSITION = 1;
    public static final int RESOURCES_DRAWER_POSITION = 2;
    public static final int ABOUT_DRAWER_POSITION = 3;
}
