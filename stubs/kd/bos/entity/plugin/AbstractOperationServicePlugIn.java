// Stand-in for the host platform: the base of an operation plug-in; its events do nothing.
package kd.bos.entity.plugin;

public abstract class AbstractOperationServicePlugIn {

    public void onPreparePropertys(PreparePropertysEventArgs e) {
    }

    public void onAddValidators(AddValidatorsEventArgs e) {
    }
}
