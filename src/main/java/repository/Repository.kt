package repository

/**
 * The repository that RepositoryComponent hands out; nothing is called on it.
 */
interface Repository
