/* Stand-in for the host platform (not part of the product): a form view as seen by plug-ins. */
package kd.bos.form;

public interface IFormView {
    void showForm(FormShowParameter parameter);

    void sendFormAction(IFormView view);
}
