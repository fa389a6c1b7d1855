/*
 * Carries a model id together with the favorite flag to set for it.
 */
package net.bribenor.service.API;

public class SetFavoriteCall {
    public String IdModel;
    public boolean Favorite;

    public SetFavoriteCall(String _idMyOlo, boolean _favorite) {
        IdModel = _idMyOlo;
        Favorite = _favorite;
    }
}
