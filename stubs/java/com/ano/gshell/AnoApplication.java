// Stand-in for com.ano.gshell.AnoApplication (vendor shell, unknown SDK): not the real class; a plain Application.
package com.ano.gshell;

public class AnoApplication extends android.app.Application {
}
