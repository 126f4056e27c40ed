/*
 * Extends AppComponent with a single accessor that supplies a Repository.
 */
package app.di

import repository.Repository

interface RepositoryComponent : AppComponent {

    fun getRepository(): Repository

}
